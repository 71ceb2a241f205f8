// Stand-in for the IM UI kit's HomePageSetInfo: a tab the user may choose as the home page.
package io.rong.imkit.model;

public class HomePageSetInfo {
    private final String id;
    private final String name;
    private boolean selected;

    public HomePageSetInfo(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
