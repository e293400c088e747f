/*
 * Binds season team reports to list rows showing season, team, a game figure and a training
 * attendance percentage. The figure and attendance cells are hidden whenever filling them throws,
 * for example when their value is null.
 */
package nl.velrevio.velrevio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Seasonteamreport array adapter
 *
 */
public class SeasonTeamReportArrayAdapter extends ArrayAdapter<msoSeasonTeamReport> {
    private final Activity context;
    private final msoSeasonTeamReport[] values;

    public SeasonTeamReportArrayAdapter(Activity context, msoSeasonTeamReport[] values) {
        super(context, R.layout.sportrapport_seasonrow, values);
        this.context = context;
        this.values = values;
    }

    // custom view holder which holds views which in turn
    // will be inflated for each row
    static class ViewHolder {
        public TextView textSeason;
        public TextView textTeam;
        public TextView textGameFigure;
        public TextView textTrainingAttendance;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.sportrapport_seasonrow, null);

            // configure view holder
            holder = new ViewHolder();
            holder.textSeason = (TextView) convertView.findViewById(R.id.report_season_name);
            holder.textTeam = (TextView) convertView.findViewById(R.id.report_season_team);
            holder.textGameFigure = (TextView) convertView.findViewById(R.id.report_season_gamefigure);
            holder.textTrainingAttendance = (TextView) convertView.findViewById(R.id.report_season_trainingattendance);

            // Keeping the holder in the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            // view holder pattern
            holder = (ViewHolder) convertView.getTag();
        }

        // now set the values accordingly
        holder.textSeason.setText(values[position].season);
        holder.textTeam.setText(values[position].seasonTeam);

        try {
            holder.textGameFigure.setText(values[position].figure.toString());
            // The cell background is chosen from the figure value by myUtils.
            holder.textGameFigure.setBackgroundResource(myUtils.getBackgroundDrawableFigure(values[position].figure));
            holder.textGameFigure.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // INVISIBLE keeps the cell's space, so the other columns stay aligned in rows without
            // a figure.
            holder.textGameFigure.setVisibility(View.INVISIBLE);
        }

        try {
            // Rounds the attendance to a whole percent, e.g. 66.6 becomes 67 and shows as "67%";
            // the background colour is picked from the unrounded value.
            holder.textTrainingAttendance.setText(String.valueOf(Math.round(values[position].trainingAttendance.floatValue())) + "%");
            holder.textTrainingAttendance.setBackgroundResource(myUtils.getBackgroundColorPercentage(values[position].trainingAttendance));
            holder.textTrainingAttendance.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            holder.textTrainingAttendance.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
