package app.event.model;

import java.io.Serializable;

public class Venue implements Serializable {

    private String typeId;

    private String displayName;

    private String imageUrl;

    /**
     * Leaves every field null.
     */
    public Venue() {

    }

    /**
     * Holds an office type: its id, the name shown and the path of its icon.
     */
    public Venue(String typeId, String displayName, String imageUrl) {
        this.typeId =  typeId;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
    public String getDisplayName() {
        return displayName;
    }
}
