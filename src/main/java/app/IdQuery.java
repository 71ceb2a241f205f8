package app;

/**
 * What an IdProvider is asked for: the ids of one kind of entity, optionally filtered by a key.
 */
public class IdQuery {
    private final String type;
    private final String key;

    public IdQuery(String type, String key) {
        this.type = type;
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }
}
