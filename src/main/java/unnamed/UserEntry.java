package unnamed;

/**
 * One downline user of the /getdownlineusers reply: the user spinner of DownActivity.
 */
public class UserEntry {
    /**
     * A plain holder; both values are kept as the reply gives them.
     */
    private String username, name;

    public void setUsername(String username) { this.username = username; }
    public void setName(String name) { this.name = name; }

    public String getUsername() { return username; }
    public String getName() { return name; }
}
