/*
 * Holds a review reply's author name, date and text as given. Serializable lets it be put whole
 * into an Intent or Bundle.
 */
package app.event.model;

import java.io.Serializable;

/**
 * One reply to a review. The id argument is not stored.
 */
public class ItineraryItem implements Serializable {

    private String name;

    private String date;

    private String reply;

    public ItineraryItem(String id, String name, String date, String reply) {
        this.name = name;
        this.date = date;
        this.reply = reply;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getReply() {
        return reply;
    }
}
