/*
 * Holds one payment request as plain string fields, filled through setters from a reply and read
 * back through getters for display.
 */
package unnamed;

/**
 * One of the user's own payment requests (/mypaymentrequests).
 */
public class MyRequest {
    /**
     * Every value stays the text it was given, with no parsing, so an amount or time is never
     * checked here; a field that was never set reads as null.
     */
    private String id, amount, mode, modeId, info, time, type, status;

    public void setId(String id) { this.id = id; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setMode(String mode) { this.mode = mode; }
    public void setPaymentModeId(String modeId) { this.modeId = modeId; }
    public void setInfo(String info) { this.info = info; }
    public void setTime(String time) { this.time = time; }
    public void setType(String type) { this.type = type; }
    public void setStatus(String status) { this.status = status; }

    public String getId() { return id; }
    public String getAmount() { return amount; }
    public String getMode() { return mode; }
    public String getInfo() { return info; }
    public String getTime() { return time; }
    public String getType() { return type; }
    public String getStatus() { return status; }
}
