/*
 * Holds one directory person's contact details exactly as passed in. SearchSuggestionAdapter
 * builds these from trimmed server fields, with work carrying the joined working areas.
 * Serializable lets the object be passed whole between screens.
 */
package app.event.model;

import java.io.Serializable;

/**
 * A person in the directory. Travels as the "person" extra.
 */
public class Member implements Serializable {

    private String number;

    private String name;

    private String designation;

    private String address;

    private String email;

    /**
     * Holds the officeNumber argument; getOffice returns it.
     */
    private String office;

    private String epabx;

    /**
     * Holds the residenceNumber argument; getResidence returns it.
     */
    private String residence;

    private String mobile;

    private String fax;

    private String website;

    /**
     * The working-area text as built by the search, such as "X, Y." for two areas, or empty when
     * there are none.
     */
    private String work;

    /**
     * pId is kept as the number.
     */
    public Member(String pId, String name, String designation, String address, String email, String officeNumber,
                  String epabx, String residenceNumber, String mobile, String fax, String website, String workingAreas) {
        // All arguments are Strings, so a caller that swaps two of them still compiles. The call
        // in SearchSuggestionAdapter must keep this order.
        this.number = pId;
        this.name = name;
        this.designation = designation;
        this.address = address;
        this.email = email;
        this.office = officeNumber;
        this.epabx = epabx;
        this.residence = residenceNumber;
        this.mobile = mobile;
        this.fax = fax;
        this.website = website;
        this.work = workingAreas;
    }

    /**
     * Returns the pId given to the constructor.
     */
    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getOffice() {
        return office;
    }

    public String getEpabx() {
        return epabx;
    }

    public String getResidence() {
        return residence;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFax() {
        return fax;
    }

    public String getWebsite() {
        return website;
    }

    public String getWork() {
        return work;
    }
}
