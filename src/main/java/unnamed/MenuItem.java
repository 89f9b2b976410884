package unnamed;

/**
 * One row of a More menu: its fixed id, its FontAwesome glyph (title) and its label (subtitle).
 */
public class MenuItem {
    private final int id;
    private final String title;
    private final String subtitle;

    public MenuItem(int id, String title, String subtitle) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
