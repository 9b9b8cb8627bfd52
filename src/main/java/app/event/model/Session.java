package app.event.model;

import java.io.Serializable;

public class Session implements Serializable {

    private String speaker;

    private String sessionTime;

    private String organizer;

    private String room;

    private String track;

    /**
     * Of eight arguments, name, twitter and speakerCode are dropped.
     */
    public Session(String name, String twitter, String speaker,
                   String room, String organizer, String sessionTime,
                   String track, String speakerCode) {
        // The argument order differs from the field order: organizer comes before sessionTime.
        this.organizer = organizer;
        this.speaker = speaker;
        this.room = room;
        this.track = track;
        this.sessionTime = sessionTime;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getRoom() {
        return room;
    }

    public String getTrack() {
        return track;
    }
}
