package com.jalnotor.cabdigital;

/**
 * A server user's mobile number and id, matched against device contacts.
 */
public class MATCHPOJO {

    private String ContactNumber;
    private String UserID;

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
