/*
 * Data record of one person's part in a game: position, figure, report, points and player flag.
 */
package nl.velrevio.velrevio;

public class msoGamePerson{
    public int id;
    public int personID;
    public String name;
    public String pic;
    public int positionTypeID;
    public String positionName;
    public Float figure;
    public String report;
    public int points;
    public Boolean isPlayer;
}
