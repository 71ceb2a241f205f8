/*
 * A Serializable event holding one type string, fixed at construction and read only through
 * getType.
 */
package io.rong.imkit.widget.selecttext;

import java.io.Serializable;

public class SelectTextEvent implements Serializable {

    private String type;

    public SelectTextEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
