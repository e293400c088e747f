/*
 * Plain data holder for an error field and its error_description text.
 */
package nl.velrevio.velrevio;

public class myErrorToken {

    public String error;
    public String error_description;

}
