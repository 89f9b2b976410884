package unnamed;

/**
 * One row of a More menu: its fixed id, its FontAwesome glyph (icon) and its label.
 */
public class MenuItem {
    /**
     * Every field is final, so a row is never changed after it is built.
     */
    private final int id;
    private final String icon;
    private final String label;

    public MenuItem(int id, String icon, String label) {
        this.id = id;
        this.icon = icon;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
