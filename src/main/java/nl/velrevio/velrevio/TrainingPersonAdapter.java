package nl.velrevio.velrevio;

/**
 * Holds the training persons that TrainingPresenceAdapter shows. getItem returns the row's own
 * object, so changes to its remark or isPresent are kept.
 */
public class TrainingPersonAdapter {
    private final msoTrainingPerson[] values;

    public TrainingPersonAdapter(msoTrainingPerson[] values) {
        this.values = values;
    }

    public msoTrainingPerson getItem(int position) {
        return values[position];
    }

    public int getCount() {
        return values.length;
    }
}
