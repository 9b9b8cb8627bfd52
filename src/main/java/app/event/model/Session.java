package app.event.model;

import java.io.Serializable;

public class Session implements Serializable {

    private String description;

    private String mobile;

    private String userName;

    private String status;

    private String statusTime;

    /**
     * Of eight arguments, statusId, feedbackId and isApproved are dropped.
     */
    public Session(String statusId, String feedbackId, String description,
                   String status, String userName, String mobile,
                   String statusTime, String isApproved) {
        // The argument order differs from the field order: userName comes before mobile.
        this.userName = userName;
        this.description = description;
        this.status = status;
        this.statusTime = statusTime;
        this.mobile = mobile;
    }

    public String getDescription() {
        return description;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return userName;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusTime() {
        return statusTime;
    }
}
