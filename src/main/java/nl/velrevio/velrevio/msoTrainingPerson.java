/*
 * Holds one person's attendance entry for a training session and maps the presence flag to a list
 * view type.
 */
package nl.velrevio.velrevio;

public class msoTrainingPerson {

    public msoTrainingPerson(){

    }

    public msoTrainingPerson(int id, String name, Boolean isPresent, String remark, String pic){
        this.id = id;
        this.name = name;
        this.isPresent = isPresent;
        this.remark = remark;
        this.pic = pic;
    }

    int     id;
    String  name;
    Boolean isPresent;
    String  remark;
    String  pic;

    /**
     * Returns 0 for a present person and 1 for an absent one; a null isPresent throws on unboxing.
     */
    public int getViewType() {
        return !isPresent ? 1 : 0;
    }
}
