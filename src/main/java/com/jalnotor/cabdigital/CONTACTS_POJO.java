/*
 * Holds one device contact as plain fields with getters and setters. CDCONTACTS_POJO extends it
 * with the server user id, so an instance of either class can go wherever this type is expected.
 */
package com.jalnotor.cabdigital;

import android.net.Uri;

/**
 * A device contact: name, one number and its photo address.
 */
public class CONTACTS_POJO {

    // Read directly by CD_Contacts_Fragment's sort.
    String ContactName;
    private String ContactNumber;
    /**
     * Holds only the address of the photo, not the image itself.
     */
    private Uri ContactImageUri;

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
}
