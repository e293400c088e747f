/*
 * Plain data holder for one schedule entry, a game or not as isGame marks it, with its date, time,
 * teams, score and remarks.
 */
package nl.velrevio.velrevio;

public class msoProgram {

    public Boolean isGame;

    public String name;
    public String type;
    public String date;
    public String time;
    public int    id;
    public String score;
    public Boolean isHomeGame;
    String homeTeam;
    String awayTeam;
    Boolean isEditable;
    public String remark;
    public String remarks;
}
