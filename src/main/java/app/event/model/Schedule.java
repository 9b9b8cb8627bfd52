/*
 * Pairs a title with a URL; both are set once by the constructor and returned unchanged by the
 * getters.
 */
package app.event.model;

import java.io.Serializable;

public class Schedule implements Serializable {

    private String title;

    private String url;

    /**
     * The image argument is dropped.
     */
    public Schedule(String image, String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
