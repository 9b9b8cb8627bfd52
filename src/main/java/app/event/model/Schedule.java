package app.event.model;

import java.io.Serializable;

public class Schedule implements Serializable {

    private String time;

    private String topic;

    /**
     * The date argument is dropped; rule is what getTopic returns.
     */
    public Schedule(String date, String time, String rule) {
        this.time = time;
        this.topic = rule;
    }

    public String getTime() {
        return time;
    }

    public String getTopic() {
        return topic;
    }
}
