/*
 * Serializable holder of a name, description, entry time and image reference, all plain Strings
 * set by the constructor and returned unchanged by getters with no setters.
 */
package app.event.model;

import java.io.Serializable;

public class Organizer implements Serializable {

    private String name;

    private String description;

    /**
     * Kept as the text given, with no parsing or format check.
     */
    private String entryTime;

    private String image;

    /**
     * The status argument is not stored; only name, description, entryTime and image are kept.
     */
    public Organizer(String name, String description, String entryTime, String image, String status) {
        this.name = name;
        this.description = description;
        this.entryTime = entryTime;
        this.image = image;
    }

    public String getEntryTime()
    {
        return entryTime;
    }


    public String getDescription()
    {
        return description;
    }
    public String getImage()
    {
        return image;
    }
    public String getName() {
        return name;
    }

}
