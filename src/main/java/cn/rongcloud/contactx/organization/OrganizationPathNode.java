package cn.rongcloud.contactx.organization;

/**
 * One step of the organization path (company, department ...) shown as a crumb; nodes with the
 * same id are equal.
 */
public class OrganizationPathNode {

    private final String id;
    private final String name;

    public OrganizationPathNode(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OrganizationPathNode)) {
            return false;
        }
        String otherId = ((OrganizationPathNode) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
