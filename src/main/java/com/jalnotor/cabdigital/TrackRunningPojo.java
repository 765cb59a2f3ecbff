package com.jalnotor.cabdigital;

/**
 * A tracked user's id and whether polling for that user is still on.
 */
public class TrackRunningPojo {

    private String userid;
    private boolean isRunning;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setIsRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }
}
