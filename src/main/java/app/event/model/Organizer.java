package app.event.model;

import java.io.Serializable;

public class Organizer implements Serializable {

    private String name;

    private String phone;

    private String email;

    private String website;

    /**
     * The lon argument is not stored; only name, phone, email and website are kept.
     */
    public Organizer(String name, String phone, String email, String website, String lon) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.website = website;
    }

    public String getEmail()
    {
        return email;
    }


    public String getPhone()
    {
        return phone;
    }
    public String getWebsite()
    {
        return website;
    }
    public String getName() {
        return name;
    }

}
