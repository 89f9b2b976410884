package unnamed;

/**
 * The parsed reply that a three-argument result callback hands on with its type and message.
 */
public class ApiResponse {

    /**
     * Fields stay null until set. AccountValidationRequest sets all five, with name empty when the
     * reply has none.
     */
    private String status, message, balance, code, name;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
