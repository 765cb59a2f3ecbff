package com.jalnotor.cabdigital;

/**
 * A device contact who is on the service, with the server's user id.
 */
public class CDCONTACTS_POJO extends CONTACTS_POJO {

    private String UserID;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
