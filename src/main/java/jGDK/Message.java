package jGDK;

/**
 * One entry queued by ErrManager; status is one of ErrManager.ER_*, key names the sender when
 * known.
 */
public class Message {

    public String key;
    public int status;
    public String description;

    public Message(int status, String description) {
        // Sender unknown: key stays null.
        this(null, status, description);
    }

    public Message(String key, int status, String description) {
        this.key = key;
        this.status = status;
        this.description = description;
    }
}
