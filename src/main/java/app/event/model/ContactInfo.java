/*
 * Serializable news-style entry holding an id, title, description, entry date and visibility
 * value, all as Strings. The full constructor sets them once, the getters return them unchanged,
 * and there are no setters.
 */
package app.event.model;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    private String newsId;

    private String title;

    private String description;

    private String entryDate;

    /**
     * Holds whatever text the caller passed; nothing in this class checks or interprets its form.
     */
    private String isVisible;

    /**
     * Leaves every field null, so each getter returns null.
     */
    public ContactInfo() {

    }
    /**
     * Only newsId, title, description, entryDate and isVisible are stored; isUrl, url, isImage and
     * image are dropped.
     */
    public ContactInfo(String newsId, String title, String description, String entryDate, String isUrl, String url,
                       String isImage, String image, String isVisible) {
        this.newsId = newsId;
        this.title = title;
        this.description = description;
        this.entryDate = entryDate;
        this.isVisible = isVisible;
    }

    public String getDescription()
    {
        return description;
    }

    public String getEntryDate() {
        return entryDate;
    }
    public String getIsVisible()
    {
        return isVisible;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }
}
