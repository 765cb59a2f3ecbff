/*
 * Holds the name, photo address and user id of one tracked user for the horizontal strip. The id
 * has only a setter, so nothing in this class reads it back.
 */
package horizontalgrid;

import android.net.Uri;

/**
 * A tracked user shown in the horizontal strip.
 */
public class CustomData {

    private String contactName;
    private Uri contactPhoto;
    private String userId;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public Uri getContactPhoto() {
        return contactPhoto;
    }

    public void setContactPhoto(Uri contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
