package app.event.model;

import java.io.Serializable;

public class Venue implements Serializable {

    private String name;

    private String address;

    private String city;

    /**
     * Leaves every field null.
     */
    public Venue() {

    }

    /**
     * parking is stored as the name, nearby as the address and routes as the city.
     */
    public Venue(String parking, String nearby, String routes) {
        this.name =  parking;
        this.address = nearby;
        this.city = routes;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }
    public String getAddress() {
        return address;
    }
}
