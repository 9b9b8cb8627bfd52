package app.event.model;

/**
 * Unlike the other models, this is not Serializable.
 */
public class Badge {

    private String code;

    /**
     * Of all the arguments only code is kept.
     */
    public Badge(String name, String role, String eventName,
                 String room, String track, String level, String company,
                 String code, String tagColor, String website, String barcodeNumber) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
