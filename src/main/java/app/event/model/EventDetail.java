/*
 * Serializable holder of an event's id, name, title image URL and three lists, two of Speaker and
 * one of Schedule. The constructor keeps the list references it is given and the getters return
 * those same references, so a change made to a list through either side shows in the other.
 */
package app.event.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing it writes the three lists as well, which works because ArrayList, Speaker and
 * Schedule are all Serializable.
 */
public class EventDetail implements Serializable {


    private String id;

    private String name;

    private ArrayList<Speaker> sideMenus;

    private ArrayList<Speaker> homeMenus;

    private String titleImageUrl;

    private ArrayList<Schedule> otherLinks;

    /**
     * The themeCode argument is not stored.
     */
    public EventDetail(String id, String name, String titleImageUrl,
                       ArrayList<Speaker> sideMenus, ArrayList<Speaker> homeMenus, ArrayList<Schedule> otherLinks, String themeCode) {
        this.id = id;
        this.name = name;

        this.titleImageUrl = titleImageUrl;
        this.sideMenus = sideMenus;
        this.homeMenus = homeMenus;
        this.otherLinks = otherLinks;

    }

    public ArrayList<Speaker> getHomeMenus() {
        return homeMenus;
    }

    public String getId() {
        return id;
    }
    public String getTitleImageUrl() {
        return titleImageUrl;
    }
    public ArrayList<Schedule> getOtherLinks()
    {
        return otherLinks;
    }
    public String getName()
    {
        return name;
    }
    public ArrayList<Speaker> getSideMenus()
    {
        return sideMenus;
    }


}
