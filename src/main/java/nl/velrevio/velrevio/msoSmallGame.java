/*
 * Plain data holder for a compact game record: its date, start time, teams, score, type,
 * editability and remarks.
 */
package nl.velrevio.velrevio;

public class msoSmallGame {

    String game;
    String date;
    String timeStart;
    String score;
    String gameType;
    int    id;
    String homeTeam;
    String awayTeam;
    Boolean isEditable;
    Boolean isHomeGame;
    String remarks;
}
