/*
 * Keeps only a name; the constructor's role argument is discarded and getName returns it.
 */
package app.event.model;

import java.io.Serializable;

public class Speaker implements Serializable {

    private String name;

    public Speaker(String role, String name) {
        this.name = name;
    }

    public String getName() {return name; }
}
