/*
 * Holds a transfer result whose defaults are status "0", response status "0", an empty message and
 * response, and mode "IMPS". Only the status code, message and response have getters.
 */
package unnamed;

public class TransferDetails extends BaseModel {
    private String statusCode = "0";

    private String responseStatus = "0";

    private String message = "";

    private String response = "";

    private String transferMode = "IMPS";


    public TransferDetails ( ) {
    }

    public String getStatusCode ( ) {
        return statusCode;
    }

    public String getMessage ( ) {
        return message;
    }

    public String getResponse ( ) {
        return response;
    }
}
