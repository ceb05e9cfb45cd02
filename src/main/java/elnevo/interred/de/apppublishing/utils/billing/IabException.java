/*
 * Wraps an IabResult as a checked exception: every constructor funnels into the (IabResult,
 * Exception) one, which uses the result's message as the exception message and keeps the result
 * for getResult.
 */
package elnevo.interred.de.apppublishing.utils.billing;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAbResults which caused the exeption */
    public IabResult getResult() { return mResult; }
}
