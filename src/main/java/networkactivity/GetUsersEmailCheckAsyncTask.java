package networkactivity;

/**
 * Register_Activity declares a field of this type but never uses it.
 */
public class GetUsersEmailCheckAsyncTask {
}
