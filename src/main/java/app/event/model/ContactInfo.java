package app.event.model;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    private String name;

    private String phone;

    private String email;

    private String address;

    private String website;

    /**
     * Leaves every field null.
     */
    public ContactInfo() {

    }
    /**
     * Only name, phone, email, address and website are stored; googlePlus, phone2, twitter and
     * facebook are dropped.
     */
    public ContactInfo(String name, String phone, String email, String address, String googlePlus, String phone2,
                       String twitter, String facebook, String website) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.website = website;
    }

    public String getEmail()
    {
        return email;
    }

    public String getAddress() {
        return address;
    }
    public String getWebsite()
    {
        return website;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
