/*
 * Serializable record of a feed entry: its id, name, remarks, date, image, status and owning user
 * id, all Strings that are set once by the constructor and read through getters with no setters.
 */
package app.event.model;

import java.io.Serializable;

public class EventInfo implements Serializable {

    private String name;

    private String feedId;

    private String date;

    private String image;

    private String remarks;
    private String status;
    private String userId;

    /**
     * The approvedStatus argument is not stored.
     */
    public EventInfo(String feedId, String name, String remarks, String date, String image,
                     String approvedStatus,String status,String userId) {
        // The arguments come in the order feedId, name, remarks, date, image, approvedStatus,
        // status, userId, which differs from the field order. All are Strings, so swapping two of
        // them at a call site compiles without warning.
        this.remarks = remarks;
        this.feedId = feedId;
        this.date = date;
        this.image = image;
        this.status = status;
        this.name = name;
        this.userId=userId;
    }

    public String getFeedId()
    {
        return feedId;
    }
    public String getDate() {
        return date;
    }
    public String getName()
    {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
