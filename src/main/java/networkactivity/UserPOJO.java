/*
 * A plain holder for one server user record: GetMyProfile fills it key by key, and MyProfilePage
 * reads it to fill the form and to resend unchanged values. It does no validation or conversion,
 * so every value except the id and the enabled flag stays the string the server sent.
 * modified_date and isEnabled have setters only, so nothing reads them through this class.
 */
package networkactivity;

/**
 * One user record of the server (the keys UserId, FirstName, LastName, Email, MobileNo, ...).
 */
public class UserPOJO {

    /**
     * Parsed to an int from the UserId string; MyProfilePage turns it back into text for the
     * update address.
     */
    private int userid;
    private String firstname;
    private String lastname;
    private String emailid;
    private String mobile_no;
    private String modified_date;
    private String gender;
    private String security_question;
    private String security_answer;
    /**
     * Free text exactly as the server sent it; it is shown and resent without parsing.
     */
    private String birthday;
    private String countryCode;
    /**
     * Kept so the profile update can send the stored value back unchanged.
     */
    private String password;
    /**
     * True only when IsEnabled was exactly the string "1".
     */
    private boolean isEnabled;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSecurity_question() {
        return security_question;
    }

    public void setSecurity_question(String security_question) {
        this.security_question = security_question;
    }

    public String getSecurity_answer() {
        return security_answer;
    }

    public void setSecurity_answer(String security_answer) {
        this.security_answer = security_answer;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
