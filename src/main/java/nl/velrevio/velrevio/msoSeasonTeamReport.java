/*
 * Plain data holder for one season-team row: its position, points, average figure and training
 * attendance.
 */
package nl.velrevio.velrevio;

public class msoSeasonTeamReport {

    String season;
    String seasonTeam;
    int    seasonTeamID;
    String position;
    int    points;
    Float  figure;
    Float  trainingAttendance;

}
