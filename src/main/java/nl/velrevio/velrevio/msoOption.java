/*
 * An id-and-name choice; toString returns the name, so an ArrayAdapter of options shows each
 * option's name.
 */
package nl.velrevio.velrevio;

public class msoOption {
    public int id;
    public String name;
    public Boolean selected;

    public String toString()
    {
        return name;
    }
}
