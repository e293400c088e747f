/*
 * Renders a list of game summaries as rows, binding date, time, name, score, type and remarks from
 * each msoSmallGame. getView reuses the recycled row when it is given one and caches that row's
 * TextViews in a ViewHolder tag, so the view lookups run only when a row is first inflated.
 */
package nl.velrevio.velrevio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class GameArrayAdapter extends ArrayAdapter<msoSmallGame> {
	private final Activity context;
    private final msoSmallGame[] values;

    public GameArrayAdapter(Activity context, msoSmallGame[] values) {
        // The layout passed to the superclass is not used for rows, because getView inflates
        // game_row itself.
        super(context, R.layout.programm_game, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View rowView = row;

        // optimize: convert view once.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // With a null parent, the layout parameters on game_row's root are not applied against
            // the list.
            rowView = inflater.inflate(R.layout.game_row, null);
            ViewHolder holder = new ViewHolder();
            holder.textDate = (TextView) rowView.findViewById(R.id.textViewGameDate);
            holder.textTime = (TextView) rowView.findViewById(R.id.textViewGameTime);
            holder.textName = (TextView) rowView.findViewById(R.id.textViewGameName);
            holder.textScore = (TextView) rowView.findViewById(R.id.textViewGameScore);
            holder.textType = (TextView) rowView.findViewById(R.id.textViewGameType);
            holder.textRemarks = (TextView) rowView.findViewById(R.id.textViewGameRemarks);
            rowView.setTag(holder);
        }

        // fill data.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Reads from the array kept in this class, the same one handed to the superclass, so
        // position indexes line up with the adapter's count.
        holder.textDate.setText(myUtils.convertStringToDateStringSpecial(values[position].date));
        holder.textName.setText(values[position].game);
        holder.textScore.setText(values[position].score);
        holder.textTime.setText(values[position].timeStart);
        holder.textType.setText(values[position].gameType);
        holder.textRemarks.setText(values[position].remarks);

        return rowView;
    }

    static class ViewHolder {
        public TextView textDate;
        public TextView textTime;
        public TextView textName;
        public TextView textScore;
        public TextView textType;
        public TextView textRemarks;
    }
    
}
