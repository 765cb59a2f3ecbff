package com.jalnotor.cabdigital;

import android.net.Uri;

/**
 * A device contact who is on the service, with the server's user id.
 */
public class CDCONTACTS_POJO {

    // Read directly by CD_Contacts_Fragment's sort.
    String ContactName;
    private String ContactNumber;
    private Uri ContactImageUri;
    private String UserID;

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public Uri getContactImageUri() {
        return ContactImageUri;
    }

    public void setContactImageUri(Uri contactImageUri) {
        ContactImageUri = contactImageUri;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
