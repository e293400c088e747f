/*
 * Holds an access token and its lifetime. store writes both to Account properties under MyToken
 * and MyTokenExpiresIn, and myTokenProperties.store later reads the lifetime back from there.
 */
package nl.velrevio.velrevio;

import android.content.Context;

public class myToken {

    private Boolean isValid;
    private String  inValidReason;
    public String access_token;
    public String expires_in;

    public Boolean tokenIsValid() {
        return isValid;
    }

    public String getInvalidReason() {
        return inValidReason;
    }

    public void store(Context c) {
        Account.setProperty(c, "MyToken",            access_token);
        Account.setProperty(c, "MyTokenExpiresIn",   expires_in);
    }

    public Boolean validate(Context c) {
        isValid = true;
        return isValid;
    }

}
