/*
 * Carries the account, club and person profile fields and saves them as Account properties. store
 * needs MyTokenExpiresIn to have been written by myToken.store first. It adds that many seconds to
 * the current time and saves the earlier of that moment and the account expiry as MyTokenEndDate.
 * It then saves the text fields as they are and parses the numeric ones, so a missing or malformed
 * number throws and stops all the writes after it.
 */
package nl.velrevio.velrevio;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class myTokenProperties {

    private Boolean isValid;
    private String inValidReason;

    public String clubname;
    public String clubaddress;
    public String clubcity;
    public String clubcountry;
    public String clubphone;
    public String fullName;
    public String expireDateAccount;
    public String expireDateApp;
    public String picture;
    public String position;
    public String isPlayer;
    public String personID;
    public String scoredPoints;
    public String personAddress;
    public String personCellphone;
    public String personPhone;
    public String personCity;
    public String avgTrainingAttendance;
    public String avgGameFigure;
    public String userName;

    public void store(Context c) {

        Integer seconds;

        // token lifetime is stored in seconds
        seconds = Integer.parseInt(Account.getProperty(c, "MyTokenExpiresIn"));

        // Calendar.getInstance starts at the current time, so a lifetime of 3600 gives the moment
        // one hour from now.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, (int) seconds);
        Date expireDateToken = cal.getTime();

        // Boolean.valueOf gives true only for the text true in any case; any other text, or null,
        // gives false.
        Boolean boolIsPlayer        = Boolean.valueOf(isPlayer);

        Calendar c1 = Calendar.getInstance();
        // expireDateAccount must be in yyyyMMddHHmmss form; if it does not parse,
        // convertStringToDate returns null and setTime then throws.
        Date d = myUtils.convertStringToDate(expireDateAccount);
        c1.setTime(d);
        Calendar c2 = Calendar.getInstance();

        c2.setTime(expireDateToken);

        // the token ends at whichever comes first: account expiry or token expiry
        if (c1.getTimeInMillis() < c2.getTimeInMillis()) {
            // The account expiry text is stored unchanged because it is already in the compact
            // form; when both times are equal, the token branch is used instead.
            Account.setProperty(c, "MyTokenEndDate", expireDateAccount);
        }
        else {
            Account.setProperty(c, "MyTokenEndDate", myUtils.convertDateToString(expireDateToken));
        }

        Account.setProperty(c, "MyPicture", this.picture);
        Account.setProperty(c, "MyName", this.fullName);
        Account.setProperty(c, "MyPosition", this.position);
        Account.setBooleanProperty(c, "IsPlayer", boolIsPlayer);

        Account.setProperty(c, "MyExpireDateAccount", this.expireDateAccount);
        Account.setProperty(c, "MyExpireDateApp",     this.expireDateApp);
        Account.setProperty(c, "MyClubName",          this.clubname);
        Account.setProperty(c, "MyClubAddress",       this.clubaddress);
        Account.setProperty(c, "MyClubCity",          this.clubcity);
        Account.setProperty(c, "MyClubCountry",       this.clubcountry);
        Account.setProperty(c, "MyClubPhone",         this.clubphone);
        Account.setProperty(c, "MyPersonAddress",     this.personAddress);
        Account.setProperty(c, "MyPersonCellphone",    this.personCellphone);
        Account.setProperty(c, "MyPersonCity",        this.personCity);
        // personID and scoredPoints must be plain integer text, or this throws
        // NumberFormatException.
        Account.setIntProperty(c, "MyPersonID",       Integer.parseInt(this.personID));
        Account.setProperty(c, "MyPersonPhone",       this.personPhone);
        // The comma is swapped for a dot so that decimal-comma text such as 7,5 parses to 7.5.
        Account.setFloatProperty(c, "MyAvgGameFigures",       Float.parseFloat(this.avgGameFigure.replace(",", ".")));
        Account.setFloatProperty(c, "MyAvgTrainingAttendance",Float.parseFloat(this.avgTrainingAttendance.replace(",", ".")));
        Account.setIntProperty(c, "MyScoredPoints", Integer.parseInt(this.scoredPoints));

    }

}
