// Stand-in for the IM SDK's public service menu, built from the service's menu JSON array.
package io.rong.imlib.publicservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicServiceMenu {
    /** Group: opens sub items; View: opens the url; Click: sends a menu command to the service. */
    public enum PublicServiceMenuItemType {
        Group(0), View(1), Click(2);
        private final int value;

        PublicServiceMenuItemType(int value) { this.value = value; }

        public int getValue() { return value; }

        public static PublicServiceMenuItemType setValue(int v) {
            for (PublicServiceMenuItemType t : values()) if (t.value == v) return t;
            return Group;
        }
    }

    private final List<PublicServiceMenuItem> menuItems = new ArrayList<>();

    public PublicServiceMenu(JSONArray items) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null) menuItems.add(new PublicServiceMenuItem(o));
        }
    }

    public List<PublicServiceMenuItem> getMenuItems() {
        return menuItems;
    }
}
