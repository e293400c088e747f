/*
 * Plain data record of a person's identity, contact details, picture, position and remark.
 */
package nl.velrevio.velrevio;

public class msoPerson {
    public int id;
    public String name;
    public String pic;
    public String address;
    public String place;
    public String email;
    public String position;
    public String remark;
}
