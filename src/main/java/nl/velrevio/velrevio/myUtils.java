/*
 * Static helpers that convert between Date and text, choose rating background drawables and find
 * the item view of a RecyclerView row. convertDateToString and convertStringToDate share the
 * compact form used for stored dates. The Special variants read yyyy-MM-dd'T'HH:mm:ss text. Failed
 * parses return null, and failed formatting returns an empty string.
 */
package nl.velrevio.velrevio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class myUtils {

    private static final boolean loggingEnabled   = false;

    /**
     * Year, month, day, hour, minute and second as fixed-width digits with no separators, so the
     * order of the text matches the order in time.
     */
    private static final String dateStringFormat = "yyyyMMddHHmmss";

    public static void doLog(String level, String tag, String message) {
    }

    public static String convertDateToString(Date date) {

        SimpleDateFormat format = new SimpleDateFormat(dateStringFormat);
        String output = "";

        try{
            // Any exception thrown while formatting is swallowed, which leaves the empty string as
            // the result.
            output = format.format(date);
        }
        catch(Exception ex){
        }

        return output;
    }

    public static Date convertStringToDate(String date) {

        Date output = new Date();
        SimpleDateFormat format = new SimpleDateFormat(dateStringFormat);

        try{
            // parse reads only a leading match, so trailing text is ignored; text with no match at
            // its start returns null.
            output = format.parse(date);
        }
        catch(ParseException e) {
            return null;
        }

        return output;
    }

    public static String convertStringToDateStringSpecial(String date) {

        Date output = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        try{
            output = format.parse(date);
        }
        catch(ParseException e) {
           return null;
        }

        // human-readable form, e.g. weekday, day, month name and year
        return new SimpleDateFormat("EEEE dd MMMM yyyy").format(output);

    }

    public static Date convertStringToDateSpecial(String date) {

        Date output = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        try{
            output = format.parse(date);
        }
        catch(ParseException e) {
            return null;
        }

        return output;

    }


    public static int getBackgroundDrawableFigure(Float figure) {

        int result;

        // figure is unboxed, so a null throws. Exactly 10 gives blue, 7 up to below 10 green, 5 up
        // to below 7 orange and above 0 below 5 red; 0, negatives, values above 10 and NaN give
        // gray.
        if (figure == 10) {
            result = R.drawable.background_blue;
        }
        else if (figure < 10 && figure >= 7) {
            result = R.drawable.background_green;
        }
        else if (figure >= 5 && figure < 7) {
            result = R.drawable.background_orange;
        }
        else if (figure > 0 && figure < 5) {
            result = R.drawable.background_red;
        }
        else {
            result = R.drawable.background_gray;
        }

        return result;
    }

    public static int getBackgroundColorPercentage(Float pct) {

        int result;

        // Same banding as the figure colours with 100, 70 and 50 as the limits, so 85 gives green
        // and 0 or 120 gives gray.
        if (pct == 100) {
            result = R.drawable.background_blue;
        }
        else if (pct < 100 && pct >= 70) {
            result = R.drawable.background_green;
        }
        else if (pct >= 50 && pct < 70) {
            result = R.drawable.background_orange;
        }
        else if (pct > 0 && pct < 50) {
            result = R.drawable.background_red;
        }
        else {
            result = R.drawable.background_gray;
        }

        return result;
    }


    public static int getJonhDoeGrayPicture() {
        return R.drawable.ic_john_doe_gray;
    }

    public static int getJonhDoeWhitePicture() {
        return R.drawable.ic_john_doe;
    }

    // walks up the view tree to the direct child of the RecyclerView
    public static View findParentViewHolderItemView(View top) {
        // Returns this view once its parent is a RecyclerView, otherwise recurses upward; it
        // returns null when the chain reaches a parent that is not a View or no parent at all.
        final ViewParent parentView = top.getParent();
        if (parentView instanceof RecyclerView) {
            return top;
        }
        if (parentView instanceof View) {
            return findParentViewHolderItemView((View)parentView);
        }
        return null;
    }

}
