// Stand-in for the IM SDK's public service menu entry: {"id", "name", "url", "type", "children": [...]}.
package io.rong.imlib.publicservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicServiceMenuItem {
    private final String id;
    private final String name;
    private final String url;
    private final PublicServiceMenu.PublicServiceMenuItemType type;
    private final List<PublicServiceMenuItem> subMenuItems = new ArrayList<>();

    public PublicServiceMenuItem(JSONObject o) {
        id = o.optString("id", null);
        name = o.optString("name", null);
        url = o.optString("url", null);
        type = PublicServiceMenu.PublicServiceMenuItemType.setValue(o.optInt("type"));
        JSONArray children = o.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject c = children.optJSONObject(i);
            if (c != null) subMenuItems.add(new PublicServiceMenuItem(c));
        }
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getUrl() { return url; }
    public PublicServiceMenu.PublicServiceMenuItemType getType() { return type; }
    public List<PublicServiceMenuItem> getSubMenuItems() { return subMenuItems; }
}
