package unnamed;

/**
 * An id (or code) and the name that it stands for: AppCache.nameEntries, aliasEntries and
 * statuses (LookupHelper).
 */
public class LookupEntry {
    private String id, name;

    public String getId() {
        return id;
    }

    /**
     * Reads the same field as getId.
     */
    public String getCode() {
        return id;
    }

    public String getName() {
        return name;
    }
}
