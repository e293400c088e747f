/*
 * Adapts a list of training participants, supplied by a TrainingPersonAdapter, to a RecyclerView
 * that shows a name, remark, photo and presence switch for each row. The count, items, IDs and
 * view types all come from that provider. A tap on the switch or the row passes the person and
 * position to an optional EventListener. That listener must update the data itself, because the
 * adapter changes nothing.
 */
package nl.velrevio.velrevio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class TrainingPresenceAdapter extends RecyclerView.Adapter<TrainingPresenceAdapter.MyViewHolder> {
    /**
     * Implemented by the screen that hosts the list: onItemUpdated fires on switch taps and
     * editRemark on row taps.
     */
    public interface EventListener {
        void onItemUpdated(msoTrainingPerson person, int position);
        void editRemark(msoTrainingPerson person, int position);
    }

    private static final String TAG = "TrainingPersonPresenceAdapter";

    private EventListener mEventListener;
    private TrainingPersonAdapter mProvider;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mContainer;
        public TextView mTextViewName;
        public TextView mTextViewRemark;
        public Switch mSwitchPresent;
        public CircleImageView civPic;

        public MyViewHolder(View v) {
            super(v);
            mContainer=(LinearLayout)v.findViewById(R.id.trainingpresence_container);
            mTextViewName = (TextView) v.findViewById(R.id.trainingpresence_name);
            mTextViewRemark = (TextView) v.findViewById(R.id.trainingpresence_remark);
            mSwitchPresent = (Switch) v.findViewById(R.id.trainingpresence_present);
            civPic=(CircleImageView)v.findViewById(R.id.trainingpresence_picture);
        }
    }

    public TrainingPresenceAdapter(TrainingPersonAdapter provider) {
        mProvider = provider;
    }

    /**
     * Both helpers do nothing while no listener is set.
     */
    private void onItemUpdate(msoTrainingPerson person, int position){
        if (mEventListener != null) mEventListener.onItemUpdated(person, position);
    }

    private void editRemark(msoTrainingPerson person,int position){
        if (mEventListener != null) mEventListener.editRemark(person,position);
    }

    /**
     * The person's id serves as the row's item ID.
     */
    @Override
    public long getItemId(int position) {
        msoTrainingPerson trainingPerson=mProvider.getItem(position);
        return trainingPerson.id;
    }

    public msoTrainingPerson getItem(int position) {
        return mProvider.getItem(position);
    }

    /**
     * Each person supplies its own view type, although onCreateViewHolder inflates the same row
     * layout for every type.
     */
    @Override
    public int getItemViewType(int position) {
        msoTrainingPerson trainingPerson=mProvider.getItem(position);
        return trainingPerson.getViewType();
    }

    @Override
    public TrainingPresenceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trainingpresence_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final msoTrainingPerson item = mProvider.getItem(position);
        holder.mTextViewName.setText(item.name);
        holder.mTextViewRemark.setText(item.remark);

        // A non-empty pic holds Base64 image data; a decoding error and a missing picture both
        // fall back to the gray default picture.
        if (item.pic != null && item.pic.length() > 0) {
            try {
                byte[] pic = Base64.decode(item.pic, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
                holder.civPic.setImageBitmap(bitmap);
            } catch (Exception err) {
                holder.civPic.setImageResource(myUtils.getJonhDoeGrayPicture());
            }
        } else {
            //load John Doe
            holder.civPic.setImageResource(myUtils.getJonhDoeGrayPicture());
        }

        // The checked state is set before the click listener is attached, and setChecked does not
        // trigger a click listener, so binding never reports an update. The switch toggles only on
        // screen; changing item.isPresent is left to the listener.
        holder.mSwitchPresent.setChecked(item.isPresent);
        holder.mSwitchPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, so it stays correct only until
                // rows shift without being bound again.
                onItemUpdate(item, position);
            }
        });
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editRemark(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    public TrainingPresenceAdapter.EventListener getEventListener() {
        return mEventListener;
    }

    /**
     * Passing null stops taps from being forwarded.
     */
    public void setEventListener(TrainingPresenceAdapter.EventListener eventListener) {
        mEventListener = eventListener;
    }
}
