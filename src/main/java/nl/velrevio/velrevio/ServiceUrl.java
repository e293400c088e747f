/*
 * Defines the absolute endpoint URLs the app calls. Each is built from the base address once, when
 * the class is first initialised, so the club.server.url property must be set before any constant
 * here is first read; later changes to it have no effect.
 */
package nl.velrevio.velrevio;

public class ServiceUrl {
    /**
     * Endpoints are built by plain concatenation, so this base must end with "/". The system
     * property club.server.url points the app at another server. Every Common API
     * endpoint is APICALL followed by the method name, e.g. "api/Common/" plus "getProgram".
     */
    public static final String REST_SERVICE_URL = System.getProperty("club.server.url", "https://VelreVio.nl/");
    /**
     * A bare host name without scheme, unlike the other constants; it is not built from
     * REST_SERVICE_URL, so overriding the server address leaves it unchanged.
     */
    public static final String REST_VERIFY_URL = "www.velrevio.nl";

    /**
     * The token endpoint sits directly under the base, outside the api/Common/ path.
     */
    public static final String TOKEN = REST_SERVICE_URL + "token";

    public static final String APICALL = REST_SERVICE_URL + "api/Common/";
    /**
     * Used by ProgrammFragment, both in its test method and in its getProgramm download.
     */
    public static final String PROGRAMM = APICALL + "getProgram";

    public static final String GAME_HISTORY = APICALL + "getGameHistory";
    public static final String CLUBDATA_OPPONENT = APICALL + "getClubDateOpponent";
    public static final String GAME_PERSONS = APICALL + "getGamePersons";
    public static final String GAME_ANALYSIS = APICALL + "getGameAnalysis";
    public static final String GAME_ANALYSISFORHISTORY = APICALL + "getGameAnalysisForHistory";
    public static final String SAVEGAMEPERSONREMARK = APICALL + "saveGamePersonRemark";
    public static final String SAVEGAMEANALYSISREMARK = APICALL + "saveGameAnalysisRemark";
    public static final String SAVEGAMEPERSONPOINTS = APICALL + "saveGamePersonPoints";
    public static final String SAVEGAMEPERSONFIGURE = APICALL + "saveGamePersonFigure";
    public static final String SAVEGAMEPERSONPOSITION = APICALL + "saveGamePersonPosition";
    public static final String SAVEGAMEANALYSISFIGURE = APICALL + "saveGameAnalysisFigure";
    public static final String UPDATEGAMEREMARKS = APICALL + "updateGameRemarks";
    public static final String UPDATEGAMESCORE = APICALL + "updateGameScore";

    public static final String GETSMALLGAMES = APICALL + "getSmallGames";
    public static final String GETTRAININGSPLAYERS = APICALL + "getTrainingPlayers";
    public static final String UPDATETRAININGPERSONREMARK = APICALL + "updateTrainingPersonRemark";
    public static final String UPDATETRAININGPERSONPRESENCE = APICALL + "updateTrainingPersonPresence";

    public static final String GETSEASONS = APICALL + "getSeasons";
    public static final String GETTEAMS = APICALL + "getTeams";
    public static final String GETPLAYERSBYFILTER = APICALL + "getPlayersByFilter";
    public static final String GETPLAYERSBYSEASONTEAM = APICALL + "getPlayersBySeasonTeam";
    public static final String GETPLAYERREPORT = APICALL + "getPlayerReport";
    public static final String GETSEASONTEAMREPORTS = APICALL + "getSeasonTeamReports";
    public static final String GETPOSITIONTYPES = APICALL + "getPositiontypes";

    /**
     * Lies under api/Test/ rather than api/Common/, so it is built from the base instead of
     * APICALL.
     */
    public static final String TESTCALL = REST_SERVICE_URL + "api/Test/Test";
    public static final String GETTOKEPROPERTIES = APICALL + "getTokenProperties";
}
