package app.event.model;

import java.io.Serializable;

/**
 * Serializable, so every field must stay serializable; String fields satisfy this.
 */
public class EventInfo implements Serializable {

    private String category;

    private String title;

    private String date;

    private String venue;

    private String id;
    private String time;
    private String imageUrl;

    /**
     * The argument order puts title before category; link is not stored.
     */
    public EventInfo(String title, String category, String id, String date, String venue,
                     String link,String time,String imageUrl) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.venue = venue;
        this.time = time;
        this.category = category;
        this.imageUrl=imageUrl;
    }

    public String getTitle()
    {
        return title;
    }
    public String getDate() {
        return date;
    }
    public String getCategory()
    {
        return category;
    }

    public String getVenue() {
        return venue;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
