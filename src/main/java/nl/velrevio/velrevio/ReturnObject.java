/*
 * Carries a background request's outcome back to the UI thread; every field starts as false or
 * null.
 */
package nl.velrevio.velrevio;

public class ReturnObject {
    public ReturnObject() {
        succeeded = false;
        requiresLogin = false;
        errorMessage = null;
        returnString = null;
    }

    public Boolean succeeded;
    public boolean requiresLogin;
    public String errorMessage;
    public String returnString;
}
