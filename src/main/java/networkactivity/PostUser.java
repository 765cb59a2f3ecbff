package networkactivity;

/**
 * Register_Activity holds one of these but calls nothing on it; the new user is posted by
 * Passcode_Screen and SMSReceiver.
 */
public class PostUser {
}
