/*
 * Answers HTTP requests from JSON data held in memory. handle routes /token to a password grant,
 * which issues a random UUID bearer token and keeps it in a session map until tokenSeconds have
 * passed. It routes /api/Common/name to call after signedIn has turned the Authorization header
 * into a Person. Routing and all data work for a request run inside synchronized(data), so two
 * requests never touch the data at once. A name that call does not know goes to save, which
 * changes the data in memory and sends an empty body with length -1. A Refusal sets its own
 * status, any other RuntimeException becomes 400, and every date is built from a row's day offset
 * from today.
 */
package clubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the club's REST server, which can't be had here. It serves every call the app makes
 * (see ServiceUrl) over the JSON data file stubs/club-data.json (the system property
 * club.server.data names another), computing each answer from that data; saves change it in memory.
 * startOnce runs it on a free loopback port and points the app's club.server.url at it.
 */
public class ClubServer {
    public static final String URL_PROPERTY = "club.server.url";
    public static final String DATA_PROPERTY = "club.server.data";

    private static final DateTimeFormatter LIST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter TOKEN_DATE = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final Gson gson = new GsonBuilder().create();
    private final Data data;
    private final Map<String, Session> sessions = new HashMap<>();

    /**
     * Starts the stand-in once per JVM and sets club.server.url, unless that already points
     * somewhere. Robolectric may load this class again, so the property is the marker.
     */
    public static synchronized void startOnce() throws IOException {
        if (System.getProperty(URL_PROPERTY) != null) {
            return;
        }
        ClubServer clubServer = new ClubServer(System.getProperty(DATA_PROPERTY, "stubs/club-data.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", clubServer::handle);
        server.start();
        System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    ClubServer(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            synchronized (data) {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/token")) {
                    body = token(query(read(exchange.getRequestBody())));
                } else if (path.startsWith("/api/Common/")) {
                    Person me = signedIn(exchange.getRequestHeaders().getFirst("Authorization"));
                    body = call(path.substring("/api/Common/".length()), query(exchange.getRequestURI().getRawQuery()), me);
                } else {
                    throw new Refusal(404, "Not found");
                }
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            body = refusal.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            body = "Bad request: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String token(Map<String, String> form) {
        for (Account account : data.accounts) {
            if ("password".equals(form.get("grant_type")) && account.userName.equalsIgnoreCase(form.get("username"))
                    && account.password.equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, new Session(account, LocalDateTime.now().plusSeconds(data.tokenSeconds)));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("access_token", token);
                answer.put("token_type", "bearer");
                answer.put("expires_in", data.tokenSeconds);
                return gson.toJson(answer);
            }
        }
        Map<String, String> error = new LinkedHashMap<>();
        error.put("error", "invalid_grant");
        error.put("error_description", "The user name or password is incorrect.");
        throw new Refusal(400, gson.toJson(error));
    }

    private Person signedIn(String authorization) {
        Session session = authorization == null ? null : sessions.get(authorization.replaceFirst("^Bearer ", ""));
        if (session == null || session.ends.isBefore(LocalDateTime.now())) {
            throw new Refusal(401, "Authorization has been denied for this request.");
        }
        return person(session.account.personID);
    }

    private String call(String name, Map<String, String> q, Person me) {
        switch (name) {
            case "getTokenProperties": return gson.toJson(tokenProperties(me));
            case "getProgram": return gson.toJson(program(me));
            case "getSeasons": return gson.toJson(data.seasons);
            case "getTeams": return gson.toJson(teams(me));
            case "getPositiontypes": return gson.toJson(data.positionTypes);
            case "getSmallGames": return gson.toJson(smallGames(me, number(q, "seasonID"), number(q, "teamID")));
            case "getGameHistory": return gson.toJson(history(me, game(number(q, "gameID"))));
            case "getClubDateOpponent": return gson.toJson(opponent(game(number(q, "gameID"))));
            case "getGamePersons": return gson.toJson(gamePersons(game(number(q, "gameID"))));
            case "getGameAnalysis":
            case "getGameAnalysisForHistory": return gson.toJson(analyses(game(number(q, "gameID"))));
            case "getTrainingPlayers": return gson.toJson(trainingPlayers(training(number(q, "trainingID"))));
            case "getPlayersByFilter": return gson.toJson(players(q.get("filter"), 0, 0));
            case "getPlayersBySeasonTeam": return gson.toJson(players(null, number(q, "seasonID"), number(q, "teamID")));
            case "getPlayerReport": return gson.toJson(playerReport(person(number(q, "id"))));
            case "getSeasonTeamReports": return gson.toJson(seasonTeamReports(person(number(q, "personID"))));
            default: return save(name, q);
        }
    }

    /**
     * The saves answer an empty body; an unknown id is refused with 400 and a short text.
     */
    private String save(String name, Map<String, String> q) {
        switch (name) {
            case "updateGameScore":
                Game game = game(number(q, "gameID"));
                if (Boolean.parseBoolean(q.get("isHomeScore"))) {
                    game.homeScore = number(q, "score");
                } else {
                    game.awayScore = number(q, "score");
                }
                break;
            case "updateGameRemarks":
                game(number(q, "gameID")).remarks = text(q, "remarks");
                break;
            case "saveGamePersonFigure":
                gamePerson(number(q, "gamePersonID")).figure = Float.parseFloat(text(q, "figure"));
                break;
            case "saveGamePersonRemark":
                gamePerson(number(q, "gamePersonID")).report = text(q, "remark");
                break;
            case "saveGamePersonPoints":
                gamePerson(number(q, "gamePersonID")).points = number(q, "points");
                break;
            case "saveGamePersonPosition":
                int positionTypeID = number(q, "positionTypeID");
                if (positionTypeID != 0) {
                    option(data.positionTypes, positionTypeID, "position type");
                }
                gamePerson(number(q, "gamePersonID")).positionTypeID = positionTypeID;
                break;
            case "saveGameAnalysisFigure":
                analysis(game(number(q, "gameID")), number(q, "analysisTypeID")).figure = Float.parseFloat(text(q, "figure"));
                break;
            case "saveGameAnalysisRemark":
                analysis(game(number(q, "gameID")), number(q, "analysisTypeID")).report = text(q, "remark");
                break;
            case "updateTrainingPersonPresence":
                trainingPerson(number(q, "id")).isPresent = Boolean.parseBoolean(text(q, "isPresent"));
                break;
            case "updateTrainingPersonRemark":
                trainingPerson(number(q, "id")).remark = text(q, "remark");
                break;
            default:
                throw new Refusal(404, "Unknown call " + name);
        }
        return "";
    }

    // ---- answers

    private Map<String, Object> tokenProperties(Person me) {
        Account account = null;
        for (Account a : data.accounts) {
            if (a.personID == me.id) {
                account = a;
            }
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("userName", account.userName);
        p.put("fullName", me.name);
        p.put("position", position(me));
        p.put("isPlayer", String.valueOf(me.isPlayer));
        p.put("personID", String.valueOf(me.id));
        p.put("picture", me.pic);
        p.put("personAddress", me.address);
        p.put("personCity", me.place);
        p.put("personPhone", me.phone);
        p.put("personCellphone", me.cellPhone);
        p.put("scoredPoints", String.valueOf(points(me.id, 0, 0)));
        p.put("avgGameFigure", String.valueOf(figure(me.id, 0, 0, 0f)));
        p.put("avgTrainingAttendance", String.valueOf(attendance(me.id, 0, 0, 0f)));
        p.put("expireDateAccount", LocalDate.now().plusDays(account.expireAccountDays).atStartOfDay().format(TOKEN_DATE));
        p.put("expireDateApp", LocalDate.now().plusDays(account.expireAppDays).atStartOfDay().format(TOKEN_DATE));
        p.put("clubname", data.club.name);
        p.put("clubaddress", data.club.address);
        p.put("clubcity", data.club.city);
        p.put("clubcountry", data.club.country);
        p.put("clubphone", data.club.phone);
        return p;
    }

    /** The signed-in person's teams' trainings and games of the current season, from today on. */
    private List<Map<String, Object>> program(Person me) {
        int season = 0;
        for (Option s : data.seasons) {
            if (Boolean.TRUE.equals(s.selected)) {
                season = s.id;
            }
        }
        List<Integer> myTeams = new ArrayList<>();
        for (Member m : data.members) {
            if (m.personID == me.id && m.seasonID == season) {
                myTeams.add(m.teamID);
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        LocalDateTime today = LocalDate.now().atStartOfDay();
        for (Training t : data.trainings) {
            if (myTeams.contains(t.teamID) && !when(t.day, t.time).isBefore(today)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("isGame", false);
                item.put("name", "Training " + team(t.teamID).name);
                item.put("type", "Training");
                item.put("date", when(t.day, t.time).format(LIST_DATE));
                item.put("time", t.time);
                item.put("id", t.id);
                item.put("score", "");
                item.put("isHomeGame", false);
                item.put("homeTeam", team(t.teamID).name);
                item.put("awayTeam", "");
                item.put("isEditable", editable(me, t.seasonID, t.teamID, t.teamID));
                item.put("remark", t.remark);
                item.put("remarks", "");
                items.add(item);
            }
        }
        for (Game g : data.games) {
            if ((myTeams.contains(g.homeTeamID) || myTeams.contains(g.awayTeamID)) && !when(g.day, g.time).isBefore(today)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("isGame", true);
                item.put("name", team(g.homeTeamID).name + " - " + team(g.awayTeamID).name);
                item.put("type", g.gameType);
                item.put("date", when(g.day, g.time).format(LIST_DATE));
                item.put("time", g.time);
                item.put("id", g.id);
                item.put("score", score(g));
                item.put("isHomeGame", myTeams.contains(g.homeTeamID));
                item.put("homeTeam", team(g.homeTeamID).name);
                item.put("awayTeam", team(g.awayTeamID).name);
                item.put("isEditable", editable(me, g.seasonID, g.homeTeamID, g.awayTeamID));
                item.put("remark", g.gameType);
                item.put("remarks", g.remarks);
                items.add(item);
            }
        }
        items.sort(Comparator.comparing(item -> (String) item.get("date")));
        return items;
    }

    /** The club's own teams; the signed-in person's team of the current season is selected. */
    private List<Option> teams(Person me) {
        List<Option> teams = new ArrayList<>();
        for (Team t : data.teams) {
            if (t.clubID == data.club.id) {
                Option o = new Option();
                o.id = t.id;
                o.name = t.name;
                o.selected = false;
                for (Member m : data.members) {
                    if (m.personID == me.id && m.teamID == t.id && option(data.seasons, m.seasonID, "season").selected) {
                        o.selected = true;
                    }
                }
                teams.add(o);
            }
        }
        return teams;
    }

    private List<Map<String, Object>> smallGames(Person me, int seasonID, int teamID) {
        List<Game> games = new ArrayList<>();
        for (Game g : data.games) {
            if (g.seasonID == seasonID && (g.homeTeamID == teamID || g.awayTeamID == teamID)) {
                games.add(g);
            }
        }
        return smallGames(me, games, teamID);
    }

    /** The earlier games between the same two teams, the latest first. */
    private List<Map<String, Object>> history(Person me, Game game) {
        List<Game> games = new ArrayList<>();
        for (Game g : data.games) {
            boolean sameTeams = (g.homeTeamID == game.homeTeamID && g.awayTeamID == game.awayTeamID)
                    || (g.homeTeamID == game.awayTeamID && g.awayTeamID == game.homeTeamID);
            if (sameTeams && g.day < game.day) {
                games.add(g);
            }
        }
        games.sort(Comparator.comparing((Game g) -> g.day).reversed());
        return smallGames(me, games, game.homeTeamID);
    }

    private List<Map<String, Object>> smallGames(Person me, List<Game> games, int teamID) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Game g : games) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("game", team(g.homeTeamID).name + " - " + team(g.awayTeamID).name);
            item.put("date", when(g.day, g.time).format(LIST_DATE));
            item.put("timeStart", g.time);
            item.put("score", score(g));
            item.put("gameType", g.gameType);
            item.put("id", g.id);
            item.put("homeTeam", team(g.homeTeamID).name);
            item.put("awayTeam", team(g.awayTeamID).name);
            item.put("isEditable", editable(me, g.seasonID, g.homeTeamID, g.awayTeamID));
            item.put("isHomeGame", g.homeTeamID == teamID);
            item.put("remarks", g.remarks);
            list.add(item);
        }
        return list;
    }

    /** The club of the game's team that is not the club's own. */
    private Club opponent(Game game) {
        int teamID = team(game.homeTeamID).clubID == data.club.id ? game.awayTeamID : game.homeTeamID;
        for (Club club : data.clubs) {
            if (club.id == team(teamID).clubID) {
                return club;
            }
        }
        return data.club;
    }

    /** The own team's members of the game's season, each with the row of this game. */
    private List<Map<String, Object>> gamePersons(Game game) {
        int teamID = team(game.homeTeamID).clubID == data.club.id ? game.homeTeamID : game.awayTeamID;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Member m : data.members) {
            if (m.seasonID == game.seasonID && m.teamID == teamID) {
                GamePerson row = null;
                for (GamePerson gp : data.gamePersons) {
                    if (gp.gameID == game.id && gp.personID == m.personID) {
                        row = gp;
                    }
                }
                if (row == null) {
                    row = new GamePerson();
                    row.id = nextId(data.gamePersons);
                    row.gameID = game.id;
                    row.personID = m.personID;
                    row.report = "";
                    data.gamePersons.add(row);
                }
                Person person = person(m.personID);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", row.id);
                item.put("personID", person.id);
                item.put("name", person.name);
                item.put("pic", person.pic);
                item.put("positionTypeID", row.positionTypeID);
                item.put("positionName", row.positionTypeID == 0 ? "" : option(data.positionTypes, row.positionTypeID, "position type").name);
                item.put("figure", row.figure);
                item.put("report", row.report);
                item.put("points", row.points);
                item.put("isPlayer", person.isPlayer);
                list.add(item);
            }
        }
        return list;
    }

    /** A row for every analysis type; a type not yet judged has no figure. */
    private List<Map<String, Object>> analyses(Game game) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Option type : data.analysisTypes) {
            Analysis analysis = null;
            for (Analysis a : data.gameAnalyses) {
                if (a.gameID == game.id && a.analysisTypeID == type.id) {
                    analysis = a;
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", analysis == null ? 0 : analysis.id);
            item.put("gameID", game.id);
            item.put("figure", analysis == null ? null : analysis.figure);
            item.put("report", analysis == null ? "" : analysis.report);
            item.put("analysisTypeID", type.id);
            item.put("analysisTypeName", type.name);
            list.add(item);
        }
        return list;
    }

    /** The team's players of the training's season; one not yet listed counts as present. */
    private List<Map<String, Object>> trainingPlayers(Training training) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Member m : data.members) {
            Person person = person(m.personID);
            if (m.seasonID == training.seasonID && m.teamID == training.teamID && person.isPlayer) {
                TrainingPerson row = null;
                for (TrainingPerson tp : data.trainingPersons) {
                    if (tp.trainingID == training.id && tp.personID == person.id) {
                        row = tp;
                    }
                }
                if (row == null) {
                    row = new TrainingPerson();
                    row.id = nextId(data.trainingPersons);
                    row.trainingID = training.id;
                    row.personID = person.id;
                    row.isPresent = true;
                    row.remark = "";
                    data.trainingPersons.add(row);
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", row.id);
                item.put("name", person.name);
                item.put("isPresent", row.isPresent);
                item.put("remark", row.remark);
                item.put("pic", person.pic);
                list.add(item);
            }
        }
        return list;
    }

    /** Players whose name holds the filter (any case), or those of one season's team. */
    private List<Map<String, Object>> players(String filter, int seasonID, int teamID) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Person person : data.persons) {
            boolean found = false;
            if (filter != null) {
                found = person.name.toLowerCase().contains(filter.toLowerCase());
            } else {
                for (Member m : data.members) {
                    found |= m.personID == person.id && m.seasonID == seasonID && m.teamID == teamID;
                }
            }
            if (found && person.isPlayer) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", person.id);
                item.put("name", person.name);
                item.put("pic", person.pic);
                item.put("address", person.address);
                item.put("place", person.place);
                item.put("email", person.email);
                item.put("position", position(person));
                item.put("remark", "");
                list.add(item);
            }
        }
        return list;
    }

    private Map<String, Object> playerReport(Person person) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("id", person.id);
        report.put("name", person.name);
        report.put("position", position(person));
        report.put("address", person.address);
        report.put("place", person.place);
        report.put("phone", person.phone);
        report.put("cellPhone", person.cellPhone);
        report.put("dateOfBirth", person.dateOfBirth);
        report.put("pic", person.pic);
        report.put("avgGameFigure", figure(person.id, 0, 0, 0f));
        report.put("avgTrainingAttendance", attendance(person.id, 0, 0, 0f));
        report.put("points", points(person.id, 0, 0));
        return report;
    }

    /** A row for each season team of the person; a figure or attendance without data is left out. */
    private List<Map<String, Object>> seasonTeamReports(Person person) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Member m : data.members) {
            if (m.personID == person.id) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("season", option(data.seasons, m.seasonID, "season").name);
                row.put("seasonTeam", team(m.teamID).name);
                row.put("seasonTeamID", m.id);
                row.put("position", m.position);
                row.put("points", points(person.id, m.seasonID, m.teamID));
                row.put("figure", figure(person.id, m.seasonID, m.teamID, null));
                row.put("trainingAttendance", attendance(person.id, m.seasonID, m.teamID, null));
                list.add(row);
            }
        }
        return list;
    }

    // ---- computed figures; seasonID 0 means every season team

    private int points(int personID, int seasonID, int teamID) {
        int points = 0;
        for (GamePerson gp : data.gamePersons) {
            if (gp.personID == personID && inSeasonTeam(game(gp.gameID), seasonID, teamID)) {
                points += gp.points;
            }
        }
        return points;
    }

    private Float figure(int personID, int seasonID, int teamID, Float none) {
        float sum = 0;
        int count = 0;
        for (GamePerson gp : data.gamePersons) {
            if (gp.personID == personID && gp.figure != null && inSeasonTeam(game(gp.gameID), seasonID, teamID)) {
                sum += gp.figure;
                count++;
            }
        }
        return count == 0 ? none : Float.valueOf(Math.round(sum / count * 10) / 10f);
    }

    private Float attendance(int personID, int seasonID, int teamID, Float none) {
        int present = 0;
        int count = 0;
        for (TrainingPerson tp : data.trainingPersons) {
            Training training = training(tp.trainingID);
            if (tp.personID == personID && (seasonID == 0 || (training.seasonID == seasonID && training.teamID == teamID))) {
                present += tp.isPresent ? 1 : 0;
                count++;
            }
        }
        return count == 0 ? none : Float.valueOf(Math.round(present * 1000f / count) / 10f);
    }

    private boolean inSeasonTeam(Game game, int seasonID, int teamID) {
        return seasonID == 0 || (game.seasonID == seasonID && (game.homeTeamID == teamID || game.awayTeamID == teamID));
    }

    /** A trainer (not a player) of one of the teams in that season may edit. */
    private boolean editable(Person me, int seasonID, int homeTeamID, int awayTeamID) {
        for (Member m : data.members) {
            if (!me.isPlayer && m.personID == me.id && m.seasonID == seasonID && (m.teamID == homeTeamID || m.teamID == awayTeamID)) {
                return true;
            }
        }
        return false;
    }

    /** The position of the person's latest season team. */
    private String position(Person person) {
        String position = "";
        for (Member m : data.members) {
            if (m.personID == person.id) {
                position = m.position;
            }
        }
        return position;
    }

    private static String score(Game g) {
        if (g.homeScore == null && g.awayScore == null) {
            return "";
        }
        return (g.homeScore == null ? "" : g.homeScore) + " - " + (g.awayScore == null ? "" : g.awayScore);
    }

    private static LocalDateTime when(int day, String time) {
        return LocalDate.now().plusDays(day).atTime(LocalTime.parse(time));
    }

    // ---- look-ups; an unknown id is refused

    private Person person(int id) {
        for (Person p : data.persons) {
            if (p.id == id) {
                return p;
            }
        }
        throw new Refusal(400, "Unknown person " + id);
    }

    private Team team(int id) {
        for (Team t : data.teams) {
            if (t.id == id) {
                return t;
            }
        }
        throw new Refusal(400, "Unknown team " + id);
    }

    private Game game(int id) {
        for (Game g : data.games) {
            if (g.id == id) {
                return g;
            }
        }
        throw new Refusal(400, "Unknown game " + id);
    }

    private Training training(int id) {
        for (Training t : data.trainings) {
            if (t.id == id) {
                return t;
            }
        }
        throw new Refusal(400, "Unknown training " + id);
    }

    private GamePerson gamePerson(int id) {
        for (GamePerson gp : data.gamePersons) {
            if (gp.id == id) {
                return gp;
            }
        }
        throw new Refusal(400, "Unknown game person " + id);
    }

    private TrainingPerson trainingPerson(int id) {
        for (TrainingPerson tp : data.trainingPersons) {
            if (tp.id == id) {
                return tp;
            }
        }
        throw new Refusal(400, "Unknown training person " + id);
    }

    private static Option option(List<Option> options, int id, String what) {
        for (Option o : options) {
            if (o.id == id) {
                return o;
            }
        }
        throw new Refusal(400, "Unknown " + what + " " + id);
    }

    /** The game's analysis of that type, made when it is the first save of it. */
    private Analysis analysis(Game game, int analysisTypeID) {
        option(data.analysisTypes, analysisTypeID, "analysis type");
        for (Analysis a : data.gameAnalyses) {
            if (a.gameID == game.id && a.analysisTypeID == analysisTypeID) {
                return a;
            }
        }
        Analysis analysis = new Analysis();
        analysis.id = nextId(data.gameAnalyses);
        analysis.gameID = game.id;
        analysis.analysisTypeID = analysisTypeID;
        analysis.report = "";
        data.gameAnalyses.add(analysis);
        return analysis;
    }

    private static int nextId(List<? extends Row> rows) {
        int id = 0;
        for (Row row : rows) {
            id = Math.max(id, row.id);
        }
        return id + 1;
    }

    // ---- requests

    private static int number(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(text(q, name));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "Not a number: " + name);
        }
    }

    private static String text(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) {
            throw new Refusal(400, "Missing " + name);
        }
        return value;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null && raw.length() > 0) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    // ---- the data file

    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Session {
        final Account account;
        final LocalDateTime ends;

        Session(Account account, LocalDateTime ends) {
            this.account = account;
            this.ends = ends;
        }
    }

    static class Data {
        int tokenSeconds;
        List<Account> accounts;
        Club club;
        List<Club> clubs;
        List<Person> persons;
        List<Option> seasons;
        List<Team> teams;
        List<Member> members;
        List<Training> trainings;
        List<TrainingPerson> trainingPersons;
        List<Game> games;
        List<GamePerson> gamePersons;
        List<Option> analysisTypes;
        List<Analysis> gameAnalyses;
        List<Option> positionTypes;
    }

    static class Row {
        int id;
    }

    static class Account {
        String userName;
        String password;
        int personID;
        int expireAccountDays;
        int expireAppDays;
    }

    static class Club extends Row {
        String name;
        String address;
        String city;
        String phone;
        String country;
    }

    static class Person extends Row {
        String name;
        boolean isPlayer;
        String address;
        String place;
        String phone;
        String cellPhone;
        String email;
        String dateOfBirth;
        String pic;
    }

    static class Option extends Row {
        String name;
        Boolean selected;
    }

    static class Team extends Row {
        String name;
        int clubID;
    }

    static class Member extends Row {
        int seasonID;
        int teamID;
        int personID;
        String position;
    }

    static class Training extends Row {
        int seasonID;
        int teamID;
        int day;
        String time;
        String remark;
    }

    static class TrainingPerson extends Row {
        int trainingID;
        int personID;
        boolean isPresent;
        String remark;
    }

    static class Game extends Row {
        int seasonID;
        int homeTeamID;
        int awayTeamID;
        int day;
        String time;
        String gameType;
        Integer homeScore;
        Integer awayScore;
        String remarks;
    }

    static class GamePerson extends Row {
        int gameID;
        int personID;
        int positionTypeID;
        Float figure;
        String report;
        int points;
    }

    static class Analysis extends Row {
        int gameID;
        int analysisTypeID;
        Float figure;
        String report;
    }
}
