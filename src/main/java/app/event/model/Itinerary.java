package app.event.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every ItineraryItem in items must be serializable too, or writing it fails.
 */
public class Itinerary implements Serializable {

    private String title;

    private String date;

    private String time;

    private String location;

    private String price;

    private String organizerName;

    private String contact;

    private String summary;

    private ArrayList<ItineraryItem> items;

    /**
     * Leaves every field null, so getItems returns null rather than an empty list.
     */
    public Itinerary() {

    }

    /**
     * The id argument is not stored and no getter exposes it.
     */
    public Itinerary(String id, String title, String date, String time, String location, String price,
                     String organizerName, String contact, String summary, ArrayList<ItineraryItem> items) {
        this.title = title;
        this.date = date;
        this.location = location;
        this.time = time;
        this.price = price;
        this.organizerName = organizerName;
        this.contact = contact;
        this.summary = summary;
        // The list is kept by reference, so later changes by the caller show through getItems.
        this.items = items;
    }

    public String getSummary()
    {
        return summary;
    }
    public String getLocation()
    {
        return location;
    }

    public String getPrice() {
        return price;
    }
    public String getOrganizerName()
    {
        return organizerName;
    }

    public String getTitle() {
        return title;
    }
    public String getDate() {
        return date;
    }
    public ArrayList<ItineraryItem> getItems() {
        return items;
    }

    public String getContact() {
        return contact;
    }

    public String getTime() {
        return time;
    }
}
