package app.event.model;

import java.io.Serializable;

public class Attraction implements Serializable {

    private String title;

    private String subtitle;

    private String imageUrl;

    private String id;

    private String caption;
    private String linkUrl;

    /**
     * Leaves every field null.
     */
    public Attraction(){

    }
    /**
     * Argument to getter mapping: productPrices feeds getSubtitle, duration feeds getImageUrl;
     * starttime is dropped.
     */
    public Attraction(String starttime, String id, String title, String productPrices, String duration,
                      String link, String caption) {
        this.id = id;
        this.title = title;
        this.subtitle = productPrices;
        this.imageUrl = duration;
        this.linkUrl=link;
        this.caption=caption;

    }
    public String getImageUrl()
    {
        return imageUrl;
    }
    public String getSubtitle()
    {
        return subtitle;
    }
    public String getTitle()
    {
        return title;
    }
    public String getId()
    {
        return id;
    }
    public String getLinkUrl() {
        return linkUrl;
    }

    public String getCaption() {
        return caption;
    }

}
