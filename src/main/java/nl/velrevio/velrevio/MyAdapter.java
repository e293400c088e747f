/*
 * Supplies the navigation drawer's rows: position 0 is a header with the stored name, position,
 * club name and profile picture, and positions 1 onward show the given titles with fixed icons.
 * Each row's click reports its adapter position, with -1 as item index, to the AdapterCallback
 * that the constructor takes from the context. Profile values are read once in the constructor, so
 * the header shows what was stored when the adapter was built.
 */
package nl.velrevio.velrevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private String name;
    private String position;
    private int profile = R.drawable.ic_john_doe;
    /**
     * Indexed by position minus 1, so the titles array may hold at most three entries.
     */
    private int[] mIcons = {R.drawable.ic_schedule, R.drawable.ic_teams, R.drawable.ic_report};

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private String clubName;
    private String picture;

    private String[] mNavTitles;

    MyAdapter(Context context, String titles[]) {
        mNavTitles = titles;
        name = Account.getProperty(context, "MyName");
        position = Account.getProperty(context, "MyPosition");
        picture = Account.getProperty(context, "MyPicture");
        clubName = Account.getProperty(context, "MyClubName");
        try {
            // The context must be an activity implementing AdapterCallback; otherwise construction
            // fails with a ClassCastException carrying a clearer message.
            mAdapterCallback = ((AdapterCallback) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;
        ImageView profile;
        TextView Name;
        TextView email;
        TextView club;
        /**
         * Records the view type so onBindViewHolder knows which view fields were looked up, since
         * those of the other type stay null.
         */
        int Holderid;

        public ViewHolder(View itemView, int ViewType) {
            super(itemView);

            if (ViewType == TYPE_ITEM) {
                textView = (TextView) itemView.findViewById(R.id.rowText);   // Name
                imageView = (ImageView) itemView.findViewById(R.id.rowIcon);     // Icon
                Holderid = TYPE_ITEM;                                       // the object being populated is an item row
            }

            else {

                club = (TextView) itemView.findViewById(R.id.club);
                Name = (TextView) itemView.findViewById(R.id.name);         // Name
                email = (TextView) itemView.findViewById(R.id.email);       // Email
                profile = (ImageView) itemView.findViewById(R.id.circleView); // Profile picture
                Holderid = TYPE_HEADER;                                     // the object being populated is the drawer header view

            }
        }


    }

    public interface AdapterCallback {
        void onMethodCallback(int position, int itemPosition);
    }
    private AdapterCallback mAdapterCallback;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and item rows use different layouts but share this ViewHolder class.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row,parent,false); //Inflating the layout
            return new ViewHolder(v,viewType); //Creating ViewHolder and passing the object of type view
        } else if (viewType == TYPE_HEADER) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header,parent,false); //Inflating the layout
            return new ViewHolder(v,viewType); //Creating ViewHolder and passing the object of type view
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        if (holder.Holderid==TYPE_ITEM) {
            // Shifted by one for the header, so position 1 shows mNavTitles[0] and the first icon.
            holder.textView.setText(mNavTitles[pos-1]);
            holder.imageView.setImageResource(mIcons[pos -1]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // pos is captured at bind time, so the third item reports 3, which
                        // MainActivity maps to the report screen.
                        mAdapterCallback.onMethodCallback(pos, -1);
                    } catch (ClassCastException exception) {
                    }
                }
            });
        }

        else {

            // The picture is a Base64 string, and an empty string, a decode exception or bytes that
            // are no image fall back to the default drawable.
            if (picture.length() > 0) {
                try {
                    byte[] decodedString = Base64.decode(picture, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    if (bitmap == null) {
                        holder.profile.setImageResource(profile);
                    } else {
                        holder.profile.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    holder.profile.setImageResource(profile);
                }
            } else {
                holder.profile.setImageResource(profile);
            }


            holder.Name.setText(name);
            // The email view shows the stored position, not an e-mail address.
            holder.email.setText(position);
            holder.club.setText(clubName);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The header reports position 0, which opens the settings screen in
                        // MainActivity.
                        mAdapterCallback.onMethodCallback(pos, -1);
                    } catch (ClassCastException exception) {
                    }
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so three titles give four rows.
        return mNavTitles.length+1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
