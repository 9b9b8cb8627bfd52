/*
 * Serializable record of a contact point: a name, mobile and landline numbers, an email, a
 * designation and a services text, all plain Strings. The constructor sets them once, the getters
 * return them unchanged, and there are no setters.
 */
package app.event.model;

import java.io.Serializable;

public class Attraction implements Serializable {

    private String mobile;

    private String landline;

    private String email;

    private String name;

    private String services;
    private String designation;

    /**
     * Leaves every field null, so each getter returns null until the other constructor is used.
     */
    public Attraction(){

    }
    /**
     * The id argument is not stored.
     */
    public Attraction(String id, String name, String mobile, String landline, String email,
                      String designation, String services) {
        this.name = name;
        this.mobile = mobile;
        this.landline = landline;
        this.email = email;
        this.designation=designation;
        this.services=services;

    }
    public String getEmail()
    {
        return email;
    }
    public String getLandline()
    {
        return landline;
    }
    public String getMobile()
    {
        return mobile;
    }
    public String getName()
    {
        return name;
    }
    public String getDesignation() {
        return designation;
    }

    public String getServices() {
        return services;
    }

}
