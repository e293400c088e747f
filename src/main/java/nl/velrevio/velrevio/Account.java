/*
 * Keeps the signed-in user's session, profile and cached club data in one private
 * SharedPreferences file, reached through static getters and setters keyed by the string constants
 * below. Lists fetched elsewhere are stored as JSON strings and parsed back into arrays with Gson
 * on each read, so each list getter parses afresh and most return null when their key holds an
 * empty string. Refresh-date helpers come in pairs: a setter stamps the current date and a
 * needs-to-refresh check compares that stamp against a seven-day window. signIn writes the login
 * state, tokenIsValid reads the stored end dates, and clearProperties resets the session and cache
 * keys on sign-out.
 */
package nl.velrevio.velrevio;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Account {
	
	/**
	 * Every helper in this class opens this one file, so all the keys below share a single
	 * namespace and clearProperties can reset them in one commit.
	 */
	public static final String PREFS_NAME = "nl.logistikon.sportrapport.MyPrefsFile";
	public static final String MY_EMAIL = "MyEmail";
	public static final String MY_PWD = "MyPwd";
	public static final String MY_TOKEN = "MyToken";
	public static final String MY_TOKEN_EXPIRES_IN = "MyTokenExpiresIn";
	public static final String MY_TOKEN_ENDDATE = "MyTokenEndDate";
	public static final String MY_PICTURE = "MyPicture";
	public static final String MY_NAME = "MyName";
	public static final String MY_POSITION = "MyPosition";
	public static final String IS_PLAYER = "IsPlayer";
	public static final String MY_SCORED_POINTS = "MyScoredPoints";
	public static final String MY_EXPIREDATEACCOUNT = "MyExpireDateAccount";
	public static final String MY_EXPIREDATEAPP = "MyExpireDateApp";
	public static final String MY_CLUBNAME = "MyClubName";
	public static final String MY_CLUBADDRESS = "MyClubAddress";
	public static final String MY_CLUBCITY = "MyClubCity";
	public static final String MY_CLUBCOUNTRY = "MyClubCountry";
	public static final String MY_CLUBPHONE = "MyClubPhone";
	public static final String MY_PROGRAMM = "MyProgramm";
	public static final String MY_PROGRAMM_REFRESHDATE = "MyProgrammRefreshDate";
	public static final String MY_GAMELIST = "MyGameList";
	public static final String MY_PERSONADDRESS = "MyPersonAddress";
	public static final String MY_PERSONCELLPHONE = "MyPersonCellphone";
	public static final String MY_PERSONCITY = "MyPersonCity";
	public static final String MY_PERSONID = "MyPersonID";
	public static final String MY_PERSONPHONE = "MyPersonPhone";
	public static final String MY_AVG_GAMEFIGURES = "MyAvgGameFigures";
	public static final String MY_AVG_TRAININGATTENDANCE = "MyAvgTrainingAttendance";
	public static final String MY_REPORT_PERSONLIST = "MyReportPersonList";
	public static final String MY_SEASONLIST = "MySeasonList";
	public static final String MY_TEAMLIST = "MyTeamList";
	public static final String MY_SELECTED_SEASONID = "MySelectedSeasonID";
	public static final String MY_SELECTED_TEAMID = "MySelectedTeamID";
	public static final String MY_PLAYERSELECTOR_SPINNERS = "MyPlayerSelectorSpinners";
	public static final String MY_POSITIONTYPES = "MyPositionTypes";
	public static final String MY_POSITIONTYPES_REFRESHDATE = "MyPositionTypesRefreshDate";
	
	private SharedPreferences sharedPreferences;
	
	/**
	 * The preferences are looked up on each call instead of being cached, so the static helpers
	 * work from any Context; MODE_PRIVATE keeps the file to this app.
	 */
	private static SharedPreferences getPrefs (Context c){
		return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as an empty string, which the JSON list getters test with length() to
	 * mean that nothing is stored.
	 */
	public static String getProperty (Context c, String key){
		return getPrefs(c).getString(key, "");
	}
	
	public static Boolean getBooleanProperty (Context c, String key){
		return getPrefs(c).getBoolean(key, false);
	}
	
	/**
	 * A missing float or int key reads as -1, so -1 means the key was never written, while
	 * clearProperties writes 0 instead.
	 */
	public static Float getFloatProperty (Context c, String key){
		return getPrefs(c).getFloat(key, -1);
	}
	
	public static int getIntProperty (Context c, String key) {
		return getPrefs(c).getInt(key, -1);
	}
	
	/**
	 * True only when both email and password read empty. signIn removes the password key, which
	 * then reads as empty, so after a sign-in the result depends on the stored email alone.
	 */
	public static Boolean LoginRequired (Context c) {
		return ("".equals(getPrefs(c).getString(MY_EMAIL, "")) && "".equals(getPrefs(c).getString(MY_PWD, ""))); 
	}
	
	/**
	 * Defaults to true when the key was never written, but clearProperties stores false, so after
	 * a sign-out this reads as not a player.
	 */
	public static Boolean isPlayer (Context c) {
		return getPrefs(c).getBoolean(IS_PLAYER, true);
	}
	
	public static Date getNextPayDate (Context c) {
		return myUtils.convertStringToDate(getPrefs(c).getString(MY_EXPIREDATEAPP, ""));
	}
	
	/**
	 * Valid only if both the token end date and the account end date lie strictly after now. An
	 * empty token end date returns false without parsing the account date.
	 */
	public static Boolean tokenIsValid (Context c) {
		Boolean isValid = false;
		String tokenEndDate = getPrefs(c).getString(MY_TOKEN_ENDDATE, "");
		String accountEndDate = getPrefs(c).getString(MY_EXPIREDATEACCOUNT, "");
		if (!"".equals(tokenEndDate)) {
			Date endDate = myUtils.convertStringToDate(tokenEndDate);
			Calendar currCal = Calendar.getInstance();
			Calendar endDCal = Calendar.getInstance();
			endDCal.setTime(endDate);
			isValid = endDCal.getTimeInMillis() > currCal.getTimeInMillis();
			// The account date is checked only after the token passes, and it reuses the same
			// currCal so both comparisons use one instant.
			if (isValid) {
				endDate = myUtils.convertStringToDate(accountEndDate);
				endDCal = Calendar.getInstance();
				endDCal.setTime(endDate);
				isValid = endDCal.getTimeInMillis() > currCal.getTimeInMillis();
			}
		}
		return isValid;
	} 
	
	/**
	 * True when no refresh date is stored, otherwise when the stamp is older than seven days. With
	 * a stamp ten days ago, the cutoff (now minus 7 days) is later, so refresh is true; a stamp
	 * three days ago gives false.
	 */
	public static Boolean programmNeedsToRefresh(Context c){
		Boolean refresh = true;
		String refreshDate = getPrefs(c).getString(MY_PROGRAMM_REFRESHDATE, "");
		if (!"".equals(refreshDate)){
			Calendar currCal = Calendar.getInstance();
			currCal.add(Calendar.DATE, -7);
			Calendar refreshCal = Calendar.getInstance();
			refreshCal.setTime(myUtils.convertStringToDate(refreshDate));
			refresh = refreshCal.getTimeInMillis() < currCal.getTimeInMillis();
		}
		return refresh;
	}
	
	/**
	 * Stamps the current date in myUtils' string format, which programmNeedsToRefresh later parses
	 * back with convertStringToDate.
	 */
	public static void setProgrammRefreshDate(Context c){
		String currDate = myUtils.convertDateToString(Calendar.getInstance().getTime());
		SharedPreferences pfs = getPrefs(c);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString(MY_PROGRAMM_REFRESHDATE, currDate);
		editor.commit();
	}
	
	
	/**
	 * Each setter opens its own editor and calls commit(), which writes synchronously before
	 * returning, so a getter called afterwards sees the value; the boolean that commit returns is
	 * ignored.
	 */
	public static void setProperty(Context c, String key, String value) {
		SharedPreferences pfs = getPrefs(c);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void setBooleanProperty(Context c, String key, Boolean value) {
		SharedPreferences pfs = getPrefs(c);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void setIntProperty(Context c, String key, int value) {
		SharedPreferences pfs = getPrefs(c);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void setFloatProperty(Context c, String key, Float value) {
		SharedPreferences pfs = getPrefs(c);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	/**
	 * Returns null rather than an empty array when nothing is stored, so callers must check for
	 * null before iterating.
	 */
	public static msoPerson[] getLocalReportPersonList (Context c) {
		String personList = getProperty(c, Account.MY_REPORT_PERSONLIST);
		if (personList.length() > 0) {
			Gson gson = new GsonBuilder().create();
			return gson.fromJson(personList, msoPerson[].class);
		} else {
			return null;
		}
	}
	
	/**
	 * Only the id is filled in: it is -1 when no person id was ever stored and 0 after
	 * clearProperties.
	 */
	public static msoPerson getMyMsoPerson (Context c){
		msoPerson myMsoPerson = new msoPerson();
		myMsoPerson.id = getIntProperty(c, MY_PERSONID);
		return myMsoPerson;
	}
	
	/**
	 * Writes an edited game back into both cached lists so the program and game views agree. In
	 * the program list a matching game entry is replaced whole, while in the game list only score
	 * and remarks are copied over. Each list is rewritten only when at least one id matched, and
	 * every matching entry is updated, not just the first.
	 */
	public static void updateGameInLists (Context c, msoProgram newGameItem) {
		Gson gson;
		String programList = getProperty(c, Account.MY_PROGRAMM);
		if (programList.length() > 0) {
			gson = new GsonBuilder().create();
			msoProgram[] trainings = gson.fromJson(programList, msoProgram[].class);
			Boolean found = false;
			if (trainings.length > 0) {
				msoProgram[] newProgramList = new msoProgram[trainings.length];
				for (int i = 0; i < trainings.length; i++) {
					// Only entries flagged isGame are compared, so a training with the same id is
					// never overwritten.
					if (trainings[i].isGame) {
						if (trainings[i].id == newGameItem.id){
							trainings[i] = newGameItem;
							found = true;
						}
					}
					// Every element, changed or not, is copied so the rewritten JSON keeps the
					// original order and length.
					newProgramList[i] = trainings[i];
				}
				if (found){
					gson = new GsonBuilder().create();
					String newProgramString = gson.toJson(newProgramList);
					setProperty(c, Account.MY_PROGRAMM, newProgramString);
				}
			}
		}
		String gameList = getProperty(c, Account.MY_GAMELIST);
		if (gameList.length() > 0) {
			gson = new GsonBuilder().create();
			msoSmallGame[] games = gson.fromJson(gameList, msoSmallGame[].class);
			Boolean found = false;
			if (games.length > 0) {
				msoSmallGame[] newGameList = new msoSmallGame[games.length];
				for (int i=0; i < games.length; i++){
					if (games[i].id == newGameItem.id){
						games[i].score = newGameItem.score;
						games[i].remarks = newGameItem.remarks;
						found = true;
					}
					newGameList[i] = games[i];
				}
				if (found) {
					gson = new GsonBuilder().create();
					String newGameString = gson.toJson(newGameList);
					setProperty(c, Account.MY_GAMELIST, newGameString);
				}
			}
		}
	}
	
	/**
	 * Keeps only entries whose parsed date is after the moment exactly one day before now. For
	 * example, if now is Tuesday 18:00 the cutoff is Monday 18:00, so an entry parsed as Monday
	 * 20:00 is kept. Returns null when nothing is stored, and returns the parsed array itself when
	 * it is empty.
	 */
	public static msoProgram[] getProgrammForDisplay (Context c) {
		Gson gson;
		msoProgram[] program;
		String programList = getProperty(c, Account.MY_PROGRAMM);
		if (programList.length() > 0) {
			gson = new GsonBuilder().create();
			 program = gson.fromJson(programList, msoProgram[].class);
			if (program.length > 0) {
				Calendar currDate = Calendar.getInstance();
				currDate.add(Calendar.DATE, -1);
				long currMillis = currDate.getTimeInMillis();
				List<msoProgram> newProgram = new ArrayList<msoProgram>();
				for (msoProgram pItem : program) {
					Calendar pDate = Calendar.getInstance();
					pDate.setTime(myUtils.convertStringToDateSpecial(pItem.date));
					if (pDate.getTimeInMillis() > currMillis) {
						newProgram.add(pItem);
					}
				}
				return newProgram.toArray(new msoProgram[newProgram.size()]);
			} else {
				return program;
			}
		}
		return null;
	}
	
	/**
	 * Unlike the other list getters, this one catches a parse failure and reports it as null, the
	 * same result as an empty stored string.
	 */
	public static msoSmallGame[] getGameForDisplay (Context c) {
		Gson gson;
		msoSmallGame[] game = null;
		String gameList = getProperty(c, Account.MY_GAMELIST);
		if (gameList.length() > 0) {
			try {
				gson = new GsonBuilder().create();
				game = gson.fromJson(gameList, msoSmallGame[].class);
			} catch (Exception e) {
				game = null;
			}
			return game;
		}
		return null;
	}
	
	/**
	 * Returns null when no season list is stored; otherwise returns the array that Gson parses
	 * from the stored JSON.
	 */
	public static msoOption[] getSeasons (Context c) {
		Gson gson;
		msoOption[] seasons;
		String seasonList = getProperty(c, Account.MY_SEASONLIST);
		if (seasonList.length() > 0) {
			gson = new GsonBuilder().create();
			seasons = gson.fromJson(seasonList, msoOption[].class);
		} else {
			seasons = null;
		}
		return seasons;
	}
	
	/**
	 * Follows the same pattern as getSeasons, using the team list key.
	 */
	public static msoOption[] getTeams (Context c) {
		Gson gson;
		msoOption[] teams;
		String teamList = getProperty(c, Account.MY_TEAMLIST);
		if (teamList.length() > 0) {
			gson = new GsonBuilder().create();
			teams = gson.fromJson(teamList, msoOption[].class);
		} else {
			teams = null;
		}
		return teams;
	}
	
	/**
	 * Always returns at least one element: index 0 is a blank option with id 0, and the stored
	 * types follow shifted by one. Three stored types give an array of four, so a selection at
	 * position p maps to stored item p-1.
	 */
	public static msoOption[] getPositionTypes (Context c) {
		Gson gson;
		String list = Account.getProperty(c, Account.MY_POSITIONTYPES);
		msoOption[] returnList;
		if (list == null || list.length() > 0) {
			gson = new GsonBuilder().create();
			msoOption[] retList = gson.fromJson(list, msoOption[].class);
			msoOption[] newList = new msoOption[retList.length + 1];
			msoOption newItem = new msoOption();
			newItem.id = 0;
			newItem.name = "";
			newItem.selected = false;
			newList[0] = newItem;
			int i = 1;
			for (msoOption item : retList) {
				newList[i] = item; 
				i++;
			}
			returnList = newList;
		} else {
			returnList = new msoOption[1];
			msoOption newItem = new msoOption();
			newItem.id = 0;
			newItem.name = "";
			newItem.selected = false;
			returnList[0] = newItem;
		}
		return returnList;
	}
	
	/**
	 * Pairs with positionTypeListNeedsToRefresh, which applies the same seven-day rule as the
	 * program refresh check.
	 */
	public static void setPositionTypeRefreshDate(Context c) {
		String currDate = myUtils.convertDateToString(Calendar.getInstance().getTime());
		SharedPreferences pfs = getPrefs(c);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString(MY_POSITIONTYPES_REFRESHDATE, currDate);
		editor.commit();
	}
	
	public static Boolean positionTypeListNeedsToRefresh(Context c){
		Boolean refresh = true;
		String refreshDate = getPrefs(c).getString(MY_POSITIONTYPES_REFRESHDATE, "");
		if (!"".equals(refreshDate)){
			Calendar currCal = Calendar.getInstance();
			currCal.add(Calendar.DATE, -7);
			Calendar refreshCal = Calendar.getInstance();
			refreshCal.setTime(myUtils.convertStringToDate(refreshDate));
			refresh = refreshCal.getTimeInMillis() < currCal.getTimeInMillis();
		}
		return refresh;
	}
	
	/**
	 * Converts each cached game into a program item flagged isGame so games can be shown through
	 * program-based views; gameType fills both remark and type, and timeStart becomes time.
	 * Returns null when nothing is stored or the stored array is empty.
	 */
	public static msoProgram[] getGameItemForDisplay (Context c) {
		Gson gson;
		msoSmallGame[] games;
		String gameList = getProperty(c, Account.MY_GAMELIST);
		if (gameList.length() > 0) {
			gson = new GsonBuilder().create();
			games = gson.fromJson(gameList, msoSmallGame[].class);
			if (games.length > 0) {
				Calendar currDate = Calendar.getInstance();
				currDate.add(Calendar.DATE, -1);
				currDate.getTimeInMillis();
				List<msoProgram> newProgram = new ArrayList<msoProgram>();
				for (msoSmallGame game : games) {
					msoProgram newItem = new msoProgram();
					newItem.date = game.date;
					newItem.id = game.id;
					newItem.isGame = true;
					newItem.name = game.game;
					newItem.remark = game.gameType;
					newItem.type = game.gameType;
					newItem.score = game.score;
					newItem.remarks = game.remarks;
					newItem.isHomeGame = game.isHomeGame;
					newItem.isEditable = game.isEditable;
					newItem.time = game.timeStart;
					newItem.homeTeam = game.homeTeam;
					newItem.awayTeam = game.awayTeam;
					newProgram.add(newItem);
				}
				return newProgram.toArray(new msoProgram[newProgram.size()]);
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Overwrites the keys with empty or zero values instead of removing them, so later reads get
	 * these values rather than the getters' defaults: isPlayer gives false, the person id gives 0
	 * and the averages give 0.0. The player selector spinner flag goes back to true, and all
	 * changes land in one commit.
	 */
	public static void clearProperties(Context c){
		SharedPreferences pfs = getPrefs(c);
		SharedPreferences.Editor editor = pfs.edit();
		editor.putString(MY_EMAIL, "");
		editor.putString(MY_PWD, "");
		editor.putString(MY_TOKEN, "");
		editor.putString(MY_TOKEN_ENDDATE, "");
		editor.putString(MY_PICTURE, "");
		editor.putString(MY_NAME, "");
		editor.putString(MY_POSITION,  "");
		editor.putBoolean(IS_PLAYER, false);
		editor.putString(MY_EXPIREDATEACCOUNT, "");
		editor.putString(MY_EXPIREDATEAPP, "");
		editor.putString(MY_CLUBNAME, "");
		editor.putString(MY_CLUBADDRESS, "");
		editor.putString(MY_CLUBCITY, "");
		editor.putString(MY_CLUBCOUNTRY, "");
		editor.putString(MY_CLUBPHONE, "");
		editor.putString(MY_PROGRAMM, "");
		editor.putString(MY_PROGRAMM_REFRESHDATE, "");
		editor.putString(MY_PERSONADDRESS, "");
		editor.putString(MY_PERSONCELLPHONE, "");
		editor.putString(MY_PERSONCITY, "");
		editor.putInt(MY_PERSONID, 0);
		editor.putString(MY_PERSONPHONE, "");
		editor.putFloat(MY_AVG_GAMEFIGURES, 0.0f);
		editor.putFloat(MY_AVG_TRAININGATTENDANCE, 0.0f);
		editor.putString(MY_REPORT_PERSONLIST, "");
		editor.putString(MY_SEASONLIST, "");
		editor.putString(MY_TEAMLIST, "");
		editor.putString(MY_SELECTED_SEASONID, "");
		editor.putString(MY_SELECTED_TEAMID,  "");
		editor.putString(MY_GAMELIST,  "");
		editor.putBoolean(MY_PLAYERSELECTOR_SPINNERS, true);
		editor.putString(MY_POSITIONTYPES,  "");
		editor.putString(MY_POSITIONTYPES_REFRESHDATE, "");
		
		editor.commit();
	}
	
	/**
	 * Returns an empty string on success and an error message otherwise. Only a case-insensitive
	 * match on the one accepted address stores the email, exactly as entered.
	 */
	public static String signIn(Context c, String email, String pwd) {
		String err = "Invalid credentials";
		if (email.toLowerCase().equals("demo@demo.example"))
			err = "";
		if (err == "") {
			SharedPreferences pfs = getPrefs(c);
			SharedPreferences.Editor editor = pfs.edit();
			editor.putString(MY_EMAIL, email);
			// only the token is kept: the password goes to JSONHttpClient and is never stored
			editor.remove(MY_PWD);
			editor.commit();
		}
		return err;
	}
}
