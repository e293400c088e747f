/*
 * Binds an array of persons to list rows and reuses recycled rows through a holder stored in each
 * row's tag. Each row shows the name, an address line joined from address and place, the position,
 * and a picture decoded from Base64, with a gray placeholder when there is no picture or decoding
 * throws.
 */
package nl.velrevio.velrevio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonArrayAdapter extends ArrayAdapter<msoPerson> {
    private final Activity context;
    private final msoPerson[] values;

    public PersonArrayAdapter(Activity context, msoPerson[] values) {
        super(context, R.layout.fragment_player_selector, values);
        this.context = context;
        this.values = values;
    }


    /**
     * Caches the row's child views so findViewById runs only once for each inflated row.
     */
    static class ViewHolder {
        public TextView textViewPersonName;
        public TextView textViewPersonAddress;
        public TextView textViewPersonPosition;
        public CircleImageView imageViewPicture;

        public CircleImageView civPic;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ViewHolder buffering
        // increased performance
        View rowView = convertView;


        // Only a new row is inflated and given a holder; a recycled convertView already carries
        // one in its tag.
        if (rowView == null) {
            // inflate a new row
            rowView = context.getLayoutInflater().inflate(R.layout.person_row, null);

            // configure view holder
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.textViewPersonName = (TextView) rowView.findViewById(R.id.textViewPersonName);
            viewHolder.textViewPersonAddress = (TextView) rowView.findViewById(R.id.textViewPersonAddress);
            viewHolder.textViewPersonPosition = (TextView) rowView.findViewById(R.id.textViewPersonPosition);
            viewHolder.imageViewPicture = (CircleImageView) rowView.findViewById(R.id.person_picture);

            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.textViewPersonName.setText(values[position].name);

        // The comma is used only when both parts are non-empty. Address and place give "address,
        // place", and either one alone is shown without a comma.
        String address = "";
        if ((values[position].address != null) && (values[position].address.length() > 0))
            if ((values[position].place != null) && (values[position].place.length() > 0))
                address = ", ";
        holder.textViewPersonAddress.setText((values[position].address != null ? values[position].address : "") + address
                + (values[position].place != null ? values[position].place : ""));
        holder.textViewPersonPosition.setText(values[position].position);

        // Every branch sets an image, so a recycled row never keeps the previous person's picture.
        if ((values[position].pic != null) && (values[position].pic.length() > 0)) {
            try {
                byte[] decodedString = Base64.decode(values[position].pic, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                holder.imageViewPicture.setImageBitmap(decodedByte);
            } catch (Exception ex) {
                holder.imageViewPicture.setImageResource(myUtils.getJonhDoeGrayPicture());
            }
        } else
            holder.imageViewPicture.setImageResource(myUtils.getJonhDoeGrayPicture());

        return rowView;

    }
}
