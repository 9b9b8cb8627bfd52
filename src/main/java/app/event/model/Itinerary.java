/*
 * Serializable review-style record: rating, review text, reviewer name, entry date, user image,
 * office details, contact, consent and a list of ItineraryItem. The full constructor fills every
 * field, the getters return them unchanged, and there are no setters.
 */
package app.event.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Itinerary implements Serializable {

    private String rating;

    private String reviewText;

    private String reviewerName;

    private String entryDate;

    private String userImage;

    private String officeDetails;

    private String contact;

    private String consent;

    private ArrayList<ItineraryItem> items;

    /**
     * Leaves every field null, including items, so callers of getItems must handle null when this
     * constructor was used.
     */
    public Itinerary() {

    }

    /**
     * The id argument is not stored. Rating is kept as text, so no range or number check happens
     * here.
     */
    public Itinerary(String id, String rating, String reviewText, String reviewerName, String entryDate, String userImage,
                     String officeDetails, String contact, String consent, ArrayList<ItineraryItem> items) {
        this.rating = rating;
        this.reviewText = reviewText;
        this.entryDate = entryDate;
        this.reviewerName = reviewerName;
        this.userImage = userImage;
        this.officeDetails = officeDetails;
        this.contact = contact;
        this.consent = consent;
        // The list is stored by reference, so later changes the caller makes to it show through
        // getItems.
        this.items = items;
    }

    public String getConsent()
    {
        return consent;
    }
    public String getEntryDate()
    {
        return entryDate;
    }

    public String getUserImage() {
        return userImage;
    }
    public String getOfficeDetails()
    {
        return officeDetails;
    }

    public String getRating() {
        return rating;
    }
    public String getReviewText() {
        return reviewText;
    }
    public ArrayList<ItineraryItem> getItems() {
        return items;
    }

    public String getContact() {
        return contact;
    }

    public String getReviewerName() {
        return reviewerName;
    }
}
