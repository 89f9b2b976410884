package unnamed;

/**
 * One transfer limit of the Eko customer (an entry of "limit"). Unlike the other models, fields
 * start as null until they are set, so callers must expect null from the getters.
 */
public class EkoLimit extends BaseModel {

    /**
     * Numeric values such as remaining and used are held as strings, so any arithmetic must parse
     * them first and allow for null.
     */
    private String remaining;
    private String status;
    private String priority;
    private String name;
    private String used;
    private String pipe;


    public EkoLimit ( ) {}

    public String getRemaining ( ) {
        return remaining;
    }

    public void setRemaining ( String remaining ) {
        this.remaining = remaining;
    }

    public String getStatus ( ) {
        return status;
    }


    public void setStatus ( String status ) {
        this.status = status;
    }

    public void setPriority ( String priority ) {
        this.priority = priority;
    }

    public void setName ( String name ) {
        this.name = name;
    }

    public void setUsed ( String used ) {
        this.used = used;
    }

    public void setPipe ( String pipe ) {
        this.pipe = pipe;
    }
}
