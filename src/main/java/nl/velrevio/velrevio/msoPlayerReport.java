/*
 * Holds a player's profile and statistics and copies them to and from the Account property store
 * under fixed keys. getLoggedInUser fills the fields from stored properties, and storeLocal writes
 * them back.
 */
package nl.velrevio.velrevio;

import android.content.Context;

public class msoPlayerReport {
    int id;
    public String name;
    public String position;
    public String address;
    public String place;
    public String phone;
    public String cellPhone;
    public String dateOfBirth;
    public String pic;
    public Float avgGameFigure;
    public Float avgTrainingAttendance;
    public int points;

    public void getLoggedInUser(Context context){
        id=Account.getIntProperty(context,"MyPersonID");
        name = Account.getProperty(context, "MyName");
        position = Account.getProperty(context, "MyPosition");
        address = Account.getProperty(context, "MyPersonAddress");
        place = Account.getProperty(context, "MyPersonCity");
        phone = Account.getProperty(context, "MyPersonPhone");
        cellPhone = Account.getProperty(context, "MyPersonCellphone");
        // The date of birth is not kept in the property store, so it is always reset to an empty
        // string here.
        dateOfBirth = "";
        pic = Account.getProperty(context, "MyPicture");
        avgGameFigure = Account.getFloatProperty(context, "MyAvgGameFigures");
        avgTrainingAttendance = Account.getFloatProperty(context, "MyAvgTrainingAttendance");
        points = Account.getIntProperty(context, "MyScoredPoints");
    }

    /**
     * Writes back the keys that getLoggedInUser reads, except the person ID, which is read there
     * but never written here; the date of birth is not stored either.
     */
    public void storeLocal(Context context){
        Account.setProperty(context, "MyName", this.name);
        Account.setProperty(context, "MyPosition", this.position);
        Account.setProperty(context, "MyPersonAddress", this.address);
        Account.setProperty(context, "MyPersonCity", this.place);
        Account.setProperty(context, "MyPersonPhone", this.phone);
        Account.setProperty(context, "MyPersonCellphone", this.cellPhone);
        Account.setProperty(context, "MyPicture", this.pic);
        Account.setFloatProperty(context, "MyAvgTrainingAttendance", this.avgTrainingAttendance);
        Account.setFloatProperty(context, "MyAvgGameFigures", this.avgGameFigure);
        Account.setIntProperty(context, "MyScoredPoints", this.points);
    }
}
