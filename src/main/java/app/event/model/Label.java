/*
 * Holds one text string; the constructor's url argument is not stored.
 */
package app.event.model;

import java.io.Serializable;

public class Label implements Serializable {

    private String text;


    public Label(String text, String url) {

        this.text = text;

    }

    public String getText() {
        return text;
    }

}
