package unnamed;

/**
 * A notice of the login reply, shown on the Home page.
 */
public class Notice {
    private String message;
    private String type;

    /**
     * Null until setMessage is called.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }
}
