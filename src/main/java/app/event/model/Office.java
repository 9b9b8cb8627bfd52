/*
 * Holds one office's contact, location, head, pio, apio and appellate details as given, and is
 * Serializable for passing between screens. Some getters return the same field under different
 * names: getOfficeId and getId both give the id, and getName, getOfficeName and getSearchText all
 * give the name. Other getters rename their field, such as getPhone1 for phone, getPhone2 for
 * mobile and getMapLink for locationUrls.
 */
package app.event.model;

import java.io.Serializable;

/**
 * One office. Travels as the "office" extra. The typeId argument is not stored.
 */
public class Office implements Serializable {

    private String officeId;

    private String officeName;

    private String address;

    private String phone;

    private String mobile;

    private String email;

    private String services;

    /**
     * Returned by getMapLink, unchanged.
     */
    private String locationUrls;

    /**
     * Latitude and longitude are kept as the strings received and are not parsed here.
     */
    private String latitude;

    private String longitude;

    private String headName;

    private String headDesignation;

    private String pioName;

    private String pioDesignation;

    private String pioContact;

    private String apioName;

    private String apioDesignation;

    private String apioContact;

    /**
     * The appelet fields are returned by the getAppellate getters.
     */
    private String appeletName;

    private String appeletDesignation;

    private String appeletContact;

    /**
     * Returned by getImage, with nothing added to it.
     */
    private String imageUrl;

    private String websiteUrl;

    /**
     * Every argument is a String and the assignments follow the argument order. A caller that
     * passes two values in swapped positions still compiles but stores them in the wrong fields,
     * so SearchSuggestionAdapter's call must keep this order.
     */
    public Office(String officeId, String typeId, String officeName, String address, String phone, String mobile,
                  String email, String services, String locationUrls, String latitude, String longitude,
                  String headName, String headDesignation, String pioName, String pioDesignation, String pioContact,
                  String apioName, String apioDesignation, String apioContact, String appeletName,
                  String appeletDesignation, String appeletContact, String imageUrl, String websiteUrl) {
        this.officeId = officeId;
        this.officeName = officeName;
        this.address = address;
        this.phone = phone;
        this.mobile = mobile;
        this.email = email;
        this.services = services;
        this.locationUrls = locationUrls;
        this.latitude = latitude;
        this.longitude = longitude;
        this.headName = headName;
        this.headDesignation = headDesignation;
        this.pioName = pioName;
        this.pioDesignation = pioDesignation;
        this.pioContact = pioContact;
        this.apioName = apioName;
        this.apioDesignation = apioDesignation;
        this.apioContact = apioContact;
        this.appeletName = appeletName;
        this.appeletDesignation = appeletDesignation;
        this.appeletContact = appeletContact;
        this.imageUrl = imageUrl;
        this.websiteUrl = websiteUrl;
    }

    public String getOfficeId() {
        return officeId;
    }

    /**
     * The same value as getOfficeId.
     */
    public String getId() {
        return officeId;
    }

    public String getOfficeName() {
        return officeName;
    }

    /**
     * The same value as getOfficeName. SearchSuggestionAdapter puts it in the dropdown.
     */
    public String getName() {
        return officeName;
    }

    /**
     * The text the search box matches: the office name, as the list row shows it.
     */
    public String getSearchText() {
        return officeName;
    }

    public String getAddress() {
        return address;
    }

    /**
     * getPhone1 returns the phone argument and getPhone2 returns mobile.
     */
    public String getPhone1() {
        return phone;
    }

    public String getPhone2() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getServices() {
        return services;
    }

    public String getMapLink() {
        return locationUrls;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getHodName() {
        return headName;
    }

    public String getHodDesignation() {
        return headDesignation;
    }

    public String getPioName() {
        return pioName;
    }

    public String getPioDesignation() {
        return pioDesignation;
    }

    public String getPioContact() {
        return pioContact;
    }

    public String getApioName() {
        return apioName;
    }

    public String getApioDesignation() {
        return apioDesignation;
    }

    public String getApioContact() {
        return apioContact;
    }

    public String getAppellateName() {
        return appeletName;
    }

    public String getAppellateDesignation() {
        return appeletDesignation;
    }

    public String getAppellateContact() {
        return appeletContact;
    }

    public String getImage() {
        return imageUrl;
    }

    public String getWebsite() {
        return websiteUrl;
    }
}
