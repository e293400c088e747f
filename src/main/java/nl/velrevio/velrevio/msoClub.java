/*
 * Holds a club's id, name, address, city, phone and country as package-private fields.
 */
package nl.velrevio.velrevio;

public class msoClub {
    int id;
    String name;
    String address;
    String city;
    String phone;
    String country;
}
