/*
 * Data record for one analysis of a game, with its type, figure and report.
 */
package nl.velrevio.velrevio;

public class msoGameAnalysis {
    public int id;
    public int gameID;
    public Float figure;
    public String report;
    public int analysisTypeID;
    public String analysisTypeName;
}
