package networkactivity;

/**
 * Server addresses, the API key and the preference keys the app shares.
 * The server's base address is the setting "cabdigital.server" (a system property), by default this
 * machine; the REST API, the phone-number check and the push service all live under it.
 */
public class UrlClass {

    public static final String SERVER = System.getProperty("cabdigital.server", "http://127.0.0.1:8765/");

    public static final String API_KEY = "cabdigital";

    public static final String UserUrl = SERVER + "api/users";
    public static final String UserEmailUrl = SERVER + "api/users/email/";
    public static final String UserIdUrl = SERVER + "api/users/";
    public static final String FriendsUrl = SERVER + "api/friends";
    public static final String TrackPostUrl = SERVER + "api/track";
    public static final String TrackGetUrl = SERVER + "api/track/";
    public static final String PhoneCheckUrl = SERVER + "phone/analysis";
    public static final String PushServerUrl = SERVER + "parse/";

    public static final String sosMessage = "SOS! I need help. My position:";

    public static final String PREF_USERNAME = "PREF_USERNAME";
    public static final String PREF_PASSWORD = "PREF_PASSWORD";
    public static final String FIRSTNAME_PREF = "FIRSTNAME_PREF";
    public static final String SOSNUMBER = "SOSNUMBER";
}
