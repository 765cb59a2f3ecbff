package networkactivity;

/**
 * Fetches the user record for a user id and hands the server's answer to processFinish on the
 * main thread; "" when the request fails.
 */
public class GetUsers_UserID extends GetUserAsyncTask {

    public GetUsers_UserID(AsyncResponse delegate, String userId) {
        super(delegate, UrlClass.UserIdUrl + userId);
    }
}
