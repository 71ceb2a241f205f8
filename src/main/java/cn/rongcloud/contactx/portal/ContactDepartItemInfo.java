package cn.rongcloud.contactx.portal;

/**
 * A department row of the contact portal: the organization id it opens and the name it shows.
 */
public class ContactDepartItemInfo {

    private final String id;
    private final String name;

    public ContactDepartItemInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
