package unnamed;

/**
 * One choice of a form's spinner (a payment mode, bank or package): its id is sent, its name shown.
 */
public class Option {
    private final String id, name;

    public Option(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }

    /**
     * The spinner's ArrayAdapter displays toString(), so the name is what the user sees.
     */
    @Override
    public String toString() { return name; }
}
