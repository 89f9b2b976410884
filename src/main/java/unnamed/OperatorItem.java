package unnamed;

/**
 * One operator: an entry of AppCache.operatorList (filled from the /operators reply) and a row
 * of the operator spinner (name and icon only).
 */
public class OperatorItem {
    private String name;
    private String icon;
    private String code;
    private String serviceType;
    private String enabled;

    /**
     * The spinner form leaves code, serviceType and enabled null.
     */
    public OperatorItem(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    /**
     * Argument order here is name, code, icon, but the short form is name, icon. Swapping code and
     * icon still compiles, since both are Strings.
     */
    public OperatorItem(String name, String code, String icon, String serviceType, String enabled) {
        this(name, icon);
        this.code = code;
        this.serviceType = serviceType;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getCode() {
        return code;
    }

    /** "Prepaid", "Postpaid", "DataCard", "DTH", "Electricity", "Utilities". */
    public String getServiceType() {
        return serviceType;
    }

    /** "true" when the operator is offered. */
    public String getEnabled() {
        // A String, so test it with "true".equals, not as a boolean.
        return enabled;
    }
}
