// Stand-in for Google's Play in-app billing helper (no Play billing service here): the result of an operation.
package elnevo.interred.de.apppublishing.utils.billing;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
