/*
 * Binds an array of msoProgram items to list rows. It inflates a programm_row layout for each new
 * row and keeps its four TextViews in a ViewHolder stored as the row's tag, so a recycled row
 * skips the findViewById lookups.
 */
package nl.velrevio.velrevio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ProgrammArrayAdapter extends ArrayAdapter<msoProgram> {
    private final Activity context;
    /**
     * The same array given to the superclass; getView reads items from it by position.
     */
    private final msoProgram[] values;

    public ProgrammArrayAdapter(Activity context, msoProgram[] values) {
        super(context, R.layout.fragment_programm, values);
        this.context = context;
        this.values = values;
    }

    static class ViewHolder {
        public TextView textDate;
        public TextView textTime;
        public TextView textName;
        public TextView textType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflated with no parent, so the layout attributes on the row's root are not applied.
            convertView = inflater.inflate(R.layout.programm_row, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textDate = (TextView) convertView.findViewById(R.id.textViewProgrammDate);
            viewHolder.textTime = (TextView) convertView.findViewById(R.id.textViewProgrammTime);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.textViewProgrammName);
            viewHolder.textType = (TextView) convertView.findViewById(R.id.textViewProgrammType);
            convertView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The date goes through myUtils.convertStringToDateStringSpecial for display, while the
        // time is shown as stored.
        holder.textDate.setText(myUtils.convertStringToDateStringSpecial(values[position].date));
        holder.textName.setText(values[position].name);
        holder.textTime.setText(values[position].time);
        // The type column shows the remark when it is not empty, and the type otherwise; for
        // example, an empty remark with type "Match" shows "Match".
        holder.textType.setText(values[position].remark.length() > 0 ? values[position].remark : values[position].type);

        return convertView;
    }
}
