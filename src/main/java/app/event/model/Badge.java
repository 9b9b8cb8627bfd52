/*
 * Keeps only a mobile number out of eleven constructor arguments; getMobile returns it, and with
 * no setters it never changes.
 */
package app.event.model;

public class Badge {

    private String mobile;

    /**
     * Of all the arguments only mobile is kept.
     */
    public Badge(String eventId, String eventName, String description,
                 String isVideo, String videoUrl, String url, String likes,
                 String mobile, String address, String isLiked, String locationUrl) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
