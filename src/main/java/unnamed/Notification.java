/*
 * Holds one notification's id, message and timestamp as strings; NotificationsAdapter shows the
 * message and timestamp exactly as stored, without formatting.
 */
package unnamed;

/**
 * A row of the notifications list.
 */
public class Notification {
    private String id;
    private String message;
    private String timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
