package app.event.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EventDetail implements Serializable {


    private String id;

    private String name;

    private ArrayList<Speaker> speakers;

    private ArrayList<Speaker> sponsors;

    private String description;

    private ArrayList<Schedule> schedules;

    /**
     * The startDate argument is what getDescription returns; instructions is not stored.
     */
    public EventDetail(String id, String name, String startDate,
                       ArrayList<Speaker> speakers, ArrayList<Speaker> sponsors, ArrayList<Schedule> schedule, String instructions) {
        this.id = id;
        this.name = name;

        this.description = startDate;
        // The lists are kept by reference, so later changes by the caller show through the
        // getters.
        this.speakers = speakers;
        this.sponsors = sponsors;
        this.schedules = schedule;

    }

    public ArrayList<Speaker> getSponsors() {
        return sponsors;
    }

    public String getId() {
        return id;
    }
    public String getDescription() {
        return description;
    }
    public ArrayList<Schedule> getSchedules()
    {
        return schedules;
    }
    public String getName()
    {
        return name;
    }
    public ArrayList<Speaker> getSpeakers()
    {
        return speakers;
    }


}
