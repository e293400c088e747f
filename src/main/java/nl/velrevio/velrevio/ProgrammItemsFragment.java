/*
 * Shows the programm or game items as swipeable detail pages and lets trainers and editors change
 * them on the server. ProgrammItemsFragment counts the items of the list named in its arguments
 * and hands that count and list name to MyProgramItemsAdapter, which creates one
 * ProgrammListFragment per page index. Each page takes its item from the matching Account list by
 * that index and inflates a training or a game layout. Collapsible sections fetch JSON through
 * AsyncTask subclasses on first expand and render it with Gson. Edit dialogs store the chosen
 * value in a field, start an update task, and copy the value into the view once the server answers
 * with an empty body.
 */
package nl.velrevio.velrevio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Outer fragment that owns the ViewPager. It holds no item data itself, only the start page, the
 * list name and the page count read in onCreate.
 */
public class ProgrammItemsFragment extends Fragment {

    ViewPager mPager;
    MyProgramItemsAdapter mAdapter;
    /**
     * Argument key for the page index the pager opens on. When the key is absent, Bundle.getInt
     * gives 0.
     */
    public static final String ITEM_POS = "itemPos";
    /**
     * Argument key for the list name, one of the ENUM_ITEMS names. It is matched by string
     * equality, so any other text keeps the programm count while the pages receive that text
     * unchanged.
     */
    public static final String ITEM_LIST = "itemList";
    private int mItemPos = 0;
    /**
     * Number of pages the adapter reports, which decides how far the user can swipe.
     */
    private int mNumItems = 0;
    private String mItemList = ENUM_ITEMS.programm.toString();
    private View mRootView;

    /**
     * Names of the two lists a pager can show. Callers pass toString() of a constant, and both
     * fragments compare against it with equals.
     */
    public enum ENUM_ITEMS{
        programm,
        games
    }

    public ProgrammItemsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The programm count is the default and is replaced below only when the arguments name the
        // games list. For games the count comes from getGameForDisplay, while each page indexes
        // getGameItemForDisplay, so both must have the same length for every page index to exist.
        mNumItems = Account.getProgrammForDisplay(getActivity()).length;

        if (getArguments() != null) {
            mItemPos = getArguments().getInt(ITEM_POS);
            mItemList = getArguments().getString(ITEM_LIST);
            // Only the games name switches the count. Any other value, including the programm
            // name, keeps the default.
            if(ENUM_ITEMS.games.toString().equals(mItemList)) {
                mNumItems = Account.getGameForDisplay(getActivity()).length;
            }
        }
    }

    /**
     * Creates the fragment without arguments. onCreate then keeps position 0 and the programm list,
     * with its item count.
     */
    public static ProgrammItemsFragment newInstance() {
        return new ProgrammItemsFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_programm_items, container, false);

        // The child fragment manager nests the pages inside this fragment, so they are saved and
        // removed together with it rather than with the activity.
        mAdapter = new MyProgramItemsAdapter(getChildFragmentManager(), mNumItems, mItemList);

        mPager = (ViewPager) mRootView.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // This is set after the adapter so that the requested index exists. ViewPager clamps an
        // index past the count to the last page.
        mPager.setCurrentItem(mItemPos);
        // Pages are spaced 20 pixels apart, and the gap is filled from the gray color resource.
        mPager.setPageMargin(20);
        mPager.setPageMarginDrawable(R.color.ColorBackgroundGray);

        return mRootView;

    }

    /**
     * One detail page for the single item at index mNum. Game items get opponent, history,
     * analysis and player sections. Training items get date, time, remark and, for trainers, the
     * turnout list. Each section fills in lazily on first expand and keeps its rows afterwards.
     */
    public static class ProgrammListFragment extends Fragment {
        private View mRootView;
        // Programm / Training
        private View mProgrammGameFormView;
        private View mProgressView;
        private SwipeRefreshLayout mSwipeViewTrainingTurnout;
        LinearLayout mLinearLayoutTrainingTurnout;
        private RecyclerView mRecyclerView;
        private RecyclerView.LayoutManager mLayoutManager;
        private RecyclerView.Adapter mRecyclerViewAdapter;
        private RecyclerView.Adapter mWrappedAdapter;
        private TrainingPersonAdapter mTrainingPersonAdapter;
        /**
         * Becomes true once showTrainingPersons has built the list. After that,
         * goGetTrainigsPersons only toggles visibility instead of fetching again.
         */
        private boolean mTrainingPersonsRetrieved;
        /**
         * Derived in onCreate as the inverse of Account.isPlayer. Only when it is true does the
         * turnout header react to taps.
         */
        private boolean mUserIsTrainer=false;
        private TextView mTextViewTrainingPersons;
        /**
         * Adapter position of the row whose presence or remark is being saved. It is written just
         * before an update task starts and read in that task's onPostExecute, and it holds one
         * position at a time.
         */
        private int mTrainingPresencePosition=0;
        private TrainingPresenceAdapter mTrainingPresenceAdapter;
        private ImageView mImageViewRefreshTrainingHint;
        private List<msoTrainingPerson> mListmsoTrainingPersons;
        /**
         * Trimmed text from the turnout remark dialog. updateTrainingPersonRemark sends it and, on
         * success, writes it into the adapter item.
         */
        private String mTrainingPersonRemark="";
        private View.OnTouchListener mItemViewOnTouchListener;
        // Games
        private TextView mTextviewOpponentData;
        private TextView mTextviewOpponentDivider;
        private TextView mTextviewGameHistory;
        private TextView mTextviewGameHistoryDivider;
        private TextView mTextviewGameAnalysis;
        private TextView mTextviewGameAnalysisDivider;
        private TextView mTextviewGamePlayers;
        private TextView mTextviewGamePlayersDivider;
        /**
         * Arrow icons on the section headers: down for an expanded section, right for a collapsed
         * one.
         */
        private Drawable mDrawableArrowDown;
        private Drawable mDrawableArrowRight;
        private int mProgressCounter = 0;

        FragmentManager fm;
        private LinearLayout mOpponentDataForm;
        /**
         * Per-section flags. They are reset in setGameData and set after a section's rows are
         * added, so collapsing and expanding again does not fetch and append the same rows twice.
         */
        private boolean mOpponentDataRetrieved = false;
        private boolean mGameHistoryRetrieved = false;
        private boolean mGameAnalysisRetrieved = false;
        private boolean mGamePlayersRetrieved = false;
        TextView textViewClubName;
        TextView textViewClubAddress;
        TextView textViewClubPhone;
        private LinearLayout view;
        private ListView mListView_gameplayers;
        private TextView mHomeTeam;
        private TextView mAwayTeam;
        private TextView mHomeScore;
        private TextView mAwayScore;
        private TextView mTextViewRemarks;
        private LinearLayout mLinearListView;
        private LinearLayout mLinearListViewGameAnalysis;
        private LinearLayout mLinearListViewGamePlayers;
        private TextView mTextViewFigure;
        /**
         * Figure chosen in the figure dialog. updateFigure copies it into mTextViewFigure after a
         * successful save.
         */
        private Float mFigure;
        private Boolean mUpdatePlayer=true;
        /**
         * Side the score dialog edits: true for home, false for away. updateGameScore sends it and
         * uses it to pick the view to update.
         */
        private Boolean mIsHomeScore;
        /**
         * Score picked in the score dialog. updateGameScore reads it both when sending and when
         * updating the view.
         */
        private int mGameScore;
        /**
         * Trimmed remarks text entered for the game. updateGameRemark sends it and stores it into
         * mProgrammItem.remarks on success.
         */
        private String mGameRemarks;
        /**
         * Remark view the current remark dialog was opened from. updateRemark writes the saved
         * text back into it.
         */
        private TextView mTextViewRemark;
        /**
         * Trimmed remark text for a player or analysis row, shared between editRemark and
         * updateRemark.
         */
        private String mRemark;
        /**
         * Name of the chosen position type, shown in mTextViewPlayerPosition after
         * updateGamePlayerPosition succeeds.
         */
        private String mPlayerPosition;
        /**
         * Points chosen for a player. updateGamePlayerScore shows the value and picks the text
         * color from it.
         */
        private int mPlayerScore;
        private TextView mTextViewPlayerPosition;
        private TextView mTextViewPlayerScore;
        private TextView mTextViewGameScore;


        /**
         * ProgrammListFragment - Main detail layer Swipe View
         */

        public ProgrammListFragment() {
        }

        /**
         * Builds a page for index num of the list named by itemList. Arguments are used instead of
         * constructor parameters because the platform recreates fragments through the empty
         * constructor and restores only their arguments.
         */
        static ProgrammListFragment newInstance(int num, String itemList) {
            ProgrammListFragment f = new ProgrammListFragment();
            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            args.putString(ITEM_LIST, itemList);
            f.setArguments(args);

            return f;
        }

        /**
         * Index of this page's item in its list, as passed to newInstance.
         */
        public int getPosition(){
            return mNum;
        }

        int mNum;
        msoProgram mProgrammItem;
        /**
         * Cached position types for the player position dialog. getPositionTypeList fills it
         * lazily, and the refresh task replaces it.
         */
        private msoOption[] mPositionTypeList = null;
        String mItemList;
        /**
         * Activity captured in onCreate. The background tasks use it for JSONHttpClient and for
         * string lookups off the main thread.
         */
        private Context mContext;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContext = getActivity();
            // Without arguments, mNum falls back to 1 and mItemList to an empty string, so neither
            // branch below matches and mProgrammItem stays null. onCreateView dereferences it, so
            // pages have to be created through newInstance.
            mNum = (getArguments() != null) ? getArguments().getInt("num") : 1;
            mItemList = (getArguments() != null) ? getArguments().getString(ITEM_LIST) : "";
            mUserIsTrainer = !Account.isPlayer(getActivity());
            if(ENUM_ITEMS.programm.toString().equals(mItemList)) {
                // The item is looked up by index each time the fragment is created, so the list
                // must still hold an entry at mNum.
                mProgrammItem = Account.getProgrammForDisplay(getActivity())[mNum];
            }else if(ENUM_ITEMS.games.toString().equals(mItemList)) {
                mProgrammItem = Account.getGameItemForDisplay(getActivity())[mNum];
            }
            // Without this call, the menu callbacks below are not invoked for this fragment.
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
            // isGame picks the layout. mLinearListView exists only in the game layout and is
            // looked up before the history header that uses it gets its click handler.
            if(mProgrammItem.isGame) {
                mRootView = inflater.inflate(R.layout.programm_game, container, false);
                mLinearListView = (LinearLayout) mRootView.findViewById(R.id.lineairlayout_gamehistory);
                setGameData();
            }else {
                mRootView = inflater.inflate(R.layout.programm_training, container, false);
                setTrainingData();
            }
            // Root of the item layout. The share action takes its window root for the screenshot.
            view = (LinearLayout) mRootView.findViewById(R.id.programmitem);
            // The arrow drawables are loaded after setGameData and setTrainingData. This works
            // because those methods only register click handlers that read the drawables later.
            mDrawableArrowDown = getActivity().getResources().getDrawable(R.drawable.ic_arrow_down);
            mDrawableArrowRight = getActivity().getResources().getDrawable(R.drawable.ic_arrow_right);
            // The activity's fragment manager, used to show the shared saving spinner.
            fm = getActivity().getSupportFragmentManager();

            return mRootView;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.programm_items, menu);
            // Refreshing the position types only applies to editable games
            if(!mProgrammItem.isGame || !mProgrammItem.isEditable){
                menu.findItem(R.id.action_refreshPositions).setVisible(false);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Both actions are checked independently, and the super call runs in every case, so it
            // decides the returned value.
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_refreshPositions) {
                // Reloads the position types from the server into Account and into the cache.
                new getPositionTypes().execute();
            }

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_share) {
                // Share builds an image intent and fills it in only after the screenshot file is
                // written. If writing fails, the stack trace is printed and no chooser appears.
                Intent s = new Intent();
                s.setAction(Intent.ACTION_SEND);
                s.setType("image/*");

                // getRootView returns the top of the window hierarchy, so the screenshot covers
                // the whole screen, not only this page.
                View rootView = view.getRootView();
                // The drawing cache has to be enabled for getDrawingCache to return the rendered
                // bitmap.
                rootView.setDrawingCacheEnabled(true);
                Bitmap bitmap = rootView.getDrawingCache();

                String extr = Environment.getExternalStorageDirectory().toString();
                // The current time in milliseconds gives each shared file a distinct name.
                String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
                File file = new File(extr, "2131558424-" + timeStamp + ".jpg");
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // JPEG at quality 100, the highest setting, so the image is compressed as
                    // little as the format allows.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    // Also adds the bitmap to the device gallery, separately from the file the
                    // intent points at.
                    MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Screen", "screen");
                    // The stream extra is a file URI for the image just written to external
                    // storage.
                    s.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    startActivity(Intent.createChooser(s, getString(R.string.app_name)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return super.onOptionsItemSelected(item);
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // FragmentPagerAdapter calls this when a page becomes the current one, so the action
            // bar title is reset on every swipe. The first page is told before it is attached.
            if (isVisibleToUser && getActivity() != null) {
                // the fragment is visible - reset actionbar title
                android.support.v7.app.ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
                // Every page sets the same app_url string as its title.
                ab.setTitle(R.string.app_url);
            }
        }

        /**
         * Fills the training layout from mProgrammItem and decides whether the turnout list can be
         * opened. It runs every time the view is created.
         */
        private void setTrainingData(){
            // Reset because a newly created view has an empty list, so the first expand in that
            // view must fetch again.
            mTrainingPersonsRetrieved=false;
            TextView textViewDate = (TextView) mRootView.findViewById(R.id.training_date);
            TextView textViewTime = (TextView) mRootView.findViewById(R.id.training_time);
            TextView textViewRemark = (TextView) mRootView.findViewById(R.id.training_remark);

            // The date string is converted for display by myUtils. Time and remark are shown as
            // stored.
            textViewDate.setText(myUtils.convertStringToDateStringSpecial(mProgrammItem.date));
            textViewTime.setText(mProgrammItem.time);
            textViewRemark.setText(mProgrammItem.remark);

            mTextViewTrainingPersons=(TextView) mRootView.findViewById(R.id.textview_gettrainingpersons);
            // Only trainers get the tap handler. For players the whole turnout header is removed
            // from the layout.
            if(mUserIsTrainer) {
                mTextViewTrainingPersons.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goGetTrainigsPersons();
                    }
                });
            }else{
                mRootView.findViewById(R.id.training_turnout_header).setVisibility(View.GONE);
            }
        }

        /**
         * Shows the message as a long toast. The error paths of the tasks and render methods below
         * use it.
         */
        private void showToast(String message){
            Toast toast=Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.show();
        }

        /**
         * Opens a text dialog to change one person's turnout remark, and a position of -1 opens
         * nothing. OK sends the trimmed text only when it differs from tp.remark, and Cancel just
         * closes. Dismissing with back or an outside tap runs neither button listener.
         */
        private void editTrainingPersonRemark(final msoTrainingPerson tp, final int position){

            if(position != -1) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // inflate the custom popup layout
                final View layout = inflater.inflate(R.layout.dialog_edit, null);
                // create a pop window
                AlertDialog.Builder dlgbx = new AlertDialog.Builder(getActivity());
                final int id = tp.id;
                final String remark = tp.remark;
                final String name = tp.name;
                final EditText input = (EditText) layout.findViewById(R.id.dialog_texteditor);
                input.append(remark);
                // Here the text is appended before the 500-character filter is set, so a stored
                // remark longer than that is shown in full and only later edits are limited.
                // editGameRemark and editRemark set the filter first, which cuts longer stored
                // text on append.
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) }); /* max 500 characters */
                final TextView mTextViewTitle = (TextView)layout.findViewById(R.id.dialog_title);
                mTextViewTitle.setText(name);

                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // Forces the soft keyboard open with the dialog. Both buttons hide it again using
                // the title view's window token.
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

                dlgbx.setView(layout);
                dlgbx.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Trimming turns whitespace-only input into an empty remark. A null
                        // tp.remark never equals the text, so confirming in that case always
                        // starts a save.
                        mTrainingPersonRemark = input.getText().toString().trim();
                        if(!mTrainingPersonRemark.equals(tp.remark)) {
                            // Stored for onPostExecute, which updates the adapter item at this
                            // position.
                            mTrainingPresencePosition = position;
                            new updateTrainingPersonRemark().execute(tp);
                        }

                        //hide keyboard programmatically
                        InputMethodManager inputManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.hideSoftInputFromWindow(mTextViewTitle.getWindowToken(), 0);

                    }
                });
                dlgbx.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                InputMethodManager inputManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                inputManager.hideSoftInputFromWindow(mTextViewTitle.getWindowToken(), 0);

                                dialog.cancel();
                            }
                        }
                );
                dlgbx.setCancelable(true);
                dlgbx.create();
                dlgbx.show();
            }
        }

        /**
         * Dialog for a figure between 0.0 and 10.0 in tenths, used by both player and analysis
         * rows. The seekbar runs from 0 to 100, one step per tenth, so a figure of 7.5 starts the
         * bar at 75. The number text holds the dialog's state, and OK parses it back.
         */
        private void editFigure(View inputView, Float InputFigure, String name, int id, boolean isGamePlayer){
            mUpdatePlayer = isGamePlayer;
            // Target view whose text and background updateFigure sets after a successful save.
            mTextViewFigure = ((TextView) inputView);
            mFigure = InputFigure;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate the custom popup layout
            final View layout = inflater.inflate(R.layout.dialog_figure, null);
            // create a pop window
            AlertDialog.Builder dlgbx = new AlertDialog.Builder(getActivity());
            final TextView tvFigure = (TextView) layout.findViewById(R.id.textviewfigure);
            tvFigure.setText(InputFigure.toString());
            // The background comes from myUtils based on the figure and is refreshed on every
            // seekbar change below.
            tvFigure.setBackgroundResource(myUtils.getBackgroundDrawableFigure(InputFigure));

            final TextView mTextViewTitle = (TextView)layout.findViewById(R.id.dialog_title);
            mTextViewTitle.setText(name);

            dlgbx.setView(layout);
            SeekBar sb=(SeekBar) layout.findViewById(R.id.seekbar_figure);
            sb.setMax(100);
            // Truncating cast of the figure times ten, so 6.3 becomes 63.
            sb.setProgress((int)(InputFigure.floatValue()*10));
            /**
             * Set seekbar on - change listener
             */
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Listener state: the last progress value and the figure derived from it.
                int progress = 0;
                Float figure = Float.parseFloat("0.0");

                @Override
                public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                    progress = progresValue;
                    // Progress maps back to tenths: 63 gives 6.3 and 0 gives 0.0. The text shown
                    // here is what OK later parses.
                    figure = (progresValue>0) ? progress/(float)10 : 0;
                    tvFigure.setText(figure.toString());
                    tvFigure.setBackgroundResource(myUtils.getBackgroundDrawableFigure(figure));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            dlgbx.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // The figure is read from the text rather than the seekbar, so the
                            // value sent is exactly what the dialog displays.
                            Float figure = Float.parseFloat(tvFigure.getText().toString().trim());
                            // Only a figure that differs from the value the dialog opened with is
                            // sent. Confirming an unchanged figure makes no request. Half a step
                            // is the bound, as float tenths may differ by a little under 0.1.
                            if(Math.abs(InputFigure.floatValue() - figure) >= 0.05) {
                                mFigure = figure;
                                // The three values are boxed into Integer, Boolean and Float and
                                // unboxed again, in this order, by updateFigure.doInBackground.
                                new updateFigure().execute(id, isGamePlayer, figure);
                            }
                        }
                    });
            dlgbx.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }
            );
            dlgbx.setCancelable(true);
            dlgbx.create();
            dlgbx.show();
        }

        /**
         * Dialog for the game's overall remarks, where a null remark opens as empty text. OK saves
         * through updateGameRemark only when the trimmed text differs from what the dialog opened
         * with.
         */
        private void editGameRemark(View inputView){
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate the custom popup layout
            final View layout = inflater.inflate(R.layout.dialog_edit, null);
            // create a pop window
            AlertDialog.Builder dlgbx = new AlertDialog.Builder(getActivity());
            final String remark = (mProgrammItem.remarks == null) ? "" : mProgrammItem.remarks.toString();
            final EditText input = (EditText) layout.findViewById(R.id.dialog_texteditor);
            // The filter is set before the stored text is appended, so a longer stored remark is
            // cut to 500 characters in the editor.
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) }); /* max 500 characters */
            input.append(remark);

            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            final TextView mTextViewTitle = (TextView)layout.findViewById(R.id.dialog_title);
            mTextViewTitle.setText(R.string.remark);
            dlgbx.setView(layout);
            dlgbx.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int whichButton){
                    // Stored in the field because updateGameRemark takes no parameters and reads
                    // it from there.
                    mGameRemarks = input.getText().toString().trim();
                    if(!mGameRemarks.equals(remark)) {
                        new updateGameRemark().execute();
                    }
                    //hide keyboard programmatically
                    InputMethodManager inputManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(mTextViewTitle.getWindowToken(), 0);
                }
            });

            dlgbx.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(mTextViewTitle.getWindowToken(), 0);
                            dialog.cancel();
                        }
                    }
            );

            dlgbx.setCancelable(true);
            dlgbx.create();
            dlgbx.show();
        }

        /**
         * Dialog for a player's or an analysis row's remark. The view passed in is both the source
         * of the current text and the target that updateRemark writes to, and isGamePlayer selects
         * the endpoint there.
         */
        private void editRemark(View inputView, String name, int id, boolean isGamePlayer){
            mTextViewRemark = (TextView) inputView;
            mUpdatePlayer = isGamePlayer;
            // A view showing exactly the placeholder "..." has no remark yet, so the dialog opens
            // empty. Any other text, even text containing dots, is edited as it is.
            boolean firstTime = (mTextViewRemark.getText().toString().equals("..."))? true : false;
            final String remark = (firstTime)?  mTextViewRemark.getText().toString().replace("...","") :  mTextViewRemark.getText().toString();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate the custom popup layout
            final View layout = inflater.inflate(R.layout.dialog_edit, null);
            // create a pop window
            AlertDialog.Builder dlgbx = new AlertDialog.Builder(getActivity());
            final EditText input = (EditText) layout.findViewById(R.id.dialog_texteditor);
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) }); /* max 500 characters */
            input.append(remark);

            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            final TextView mTextViewTitle = (TextView)layout.findViewById(R.id.dialog_title);
            mTextViewTitle.setText(name);
            dlgbx.setView(layout);
            dlgbx.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The text is compared with the opening text, so for a placeholder row any
                    // non-empty entry is saved and an empty one is not.
                    mRemark = input.getText().toString().trim();
                    if(!mRemark.equals(remark)) {
                        // id and isGamePlayer travel as task parameters, while the text goes
                        // through mRemark.
                        new updateRemark().execute(id, isGamePlayer);
                    }
                    //hide keyboard programmatically
                    InputMethodManager inputManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(mTextViewTitle.getWindowToken(), 0);
                }
            });
            dlgbx.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(mTextViewTitle.getWindowToken(), 0);

                            dialog.cancel();
                        }
                    }
            );

            dlgbx.setCancelable(true);
            dlgbx.create();
            dlgbx.show();
        }

        /**
         * Dialog for the home or away game score. score is the displayed score or "-1" for the
         * placeholder, and Integer.parseInt throws on any other non-numeric text.
         */
        private void editScore(final boolean isHomeScore, String score, String hint){
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate the custom popup layout
            final View layout = inflater.inflate(R.layout.dialog_number, null);
            // create a pop window
            AlertDialog.Builder dlgbx = new AlertDialog.Builder(getActivity());

            final NumberPicker nPicker = (NumberPicker) layout.findViewById(R.id.numberpicker_score);
            // A missing score of -1 starts the picker at 0, and the picker allows values from 0 to
            // 1000.
            final int iCurrentValue = Integer.parseInt(score);
            mIsHomeScore = isHomeScore;
            nPicker.setMinValue(0);
            nPicker.setMaxValue(1000);
            nPicker.setValue((iCurrentValue != -1) ? iCurrentValue : 0);

            final TextView mTextViewTitle = (TextView)layout.findViewById(R.id.dialog_title);
            mTextViewTitle.setText(hint);

            dlgbx.setView(layout);
            dlgbx.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int whichButton) {
                            mGameScore = nPicker.getValue();
                            // The value is compared with the opening value, not with the picker's
                            // start. With no score yet (-1), confirming 0 still saves 0, because 0
                            // differs from -1.
                            if (iCurrentValue != mGameScore) {
                                new updateGameScore().execute();
                            }
                        }
                    });
            dlgbx.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }
            );
            dlgbx.setCancelable(true);
            dlgbx.create();
            dlgbx.show();
        }

        /**
         * Dialog for a player's points. The current value is parsed from the tapped view, which
         * holds the number written by showGamePersons or updateGamePlayerScore.
         */
        private void editGamePlayerScore(View inputView, final int gamePersonID, String playerName){
            mTextViewPlayerScore = (TextView)inputView;
            final int iCurrentValue = Integer.parseInt(mTextViewPlayerScore.getText().toString());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate the custom popup layout
            final View layout = inflater.inflate(R.layout.dialog_number, null);
            // create a pop window
            AlertDialog.Builder dlgbx = new AlertDialog.Builder(getActivity());

            final NumberPicker nPicker = (NumberPicker) layout.findViewById(R.id.numberpicker_score);
            nPicker.setMinValue(0);
            nPicker.setMaxValue(1000);
            nPicker.setValue(iCurrentValue);

            final TextView mTextViewTitle = (TextView)layout.findViewById(R.id.dialog_title);
            mTextViewTitle.setText(playerName);

            dlgbx.setView(layout);
            dlgbx.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int whichButton) {
                            mPlayerScore = nPicker.getValue();
                            if (iCurrentValue != mPlayerScore) {
                                // Player id and points are passed as task parameters. mPlayerScore
                                // is also kept for display after the save.
                                new updateGamePlayerScore().execute(gamePersonID, mPlayerScore);
                            }
                        }
                    });

            dlgbx.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }
            );

            dlgbx.setCancelable(true);
            dlgbx.create();
            dlgbx.show();
        }

        /**
         * Picker for a player's position type. The options come from getPositionTypeList, and each
         * row shows the msoOption's toString() because a plain ArrayAdapter is used.
         */
        private void editGamePlayerPosition(View inputView, final int gamePersonID, String name){
            mTextViewPlayerPosition = (TextView)inputView;
            // The "..." placeholder counts as no position, so any chosen type differs from it.
            final String positionName=(mTextViewPlayerPosition.getText().toString().equals("...")) ? "" : mTextViewPlayerPosition.getText().toString();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate the custom popup layout
            final View layout = inflater.inflate(R.layout.dialog_title, null);
            // create a pop window

            final TextView dialogTitle = (TextView)layout.findViewById(R.id.dialog_title);
            dialogTitle.setText(name);

            // Builder
            AlertDialog.Builder dlgbx = new AlertDialog.Builder(getActivity());
            // The inflated layout serves as a custom title, so the player's name heads the list.
            dlgbx.setCustomTitle(layout);

            //Set routine
            final ArrayAdapter dataAdapter = new ArrayAdapter<msoOption>(getActivity(), android.R.layout.select_dialog_item, getPositionTypeList());
            dlgbx.setAdapter(dataAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    msoOption positionType = (msoOption) dataAdapter.getItem(which);
                    try {
                        // Picking the current position only logs. A different one stores its name
                        // for display and sends its id, and any exception is logged rather than
                        // shown.
                        if(!positionName.equals(positionType.name)) {
                            mPlayerPosition = positionType.name;
                            new updateGamePlayerPosition().execute(gamePersonID, positionType.id);
                            myUtils.doLog("i", "setPosition", "New position: " + positionType.name);
                        }else{
                            myUtils.doLog("i", "setPosition", "Same position chosen: " + positionType.name);
                        }
                    } catch (Exception e) {
                        myUtils.doLog("e", "setPosition", "Error: " + e.getMessage());
                    }
                }
            });

            dlgbx.setCancelable(true);
            dlgbx.create();
            dlgbx.show();
        }

        /**
         * One spinner dialog shared by all update tasks: each shows it in onPreExecute and
         * dismisses it in onPostExecute.
         */
        MySpinnerDialog mySpinnerDialog = new MySpinnerDialog();

        /**
         * Delegates to the adapter built in showTrainingPersons. Before that method runs, the
         * adapter field is null.
         */
        public msoTrainingPerson getTrainingPerson(int position) {
            return mTrainingPersonAdapter.getItem(position);
        }

        /**
         * Toggles the turnout list, and collapsing hides the form at once. On the first expand the
         * form is not made visible here: getTrainingPersons hides it while loading, and its
         * showProgress(false, ...) in onPostExecute makes it visible. Later expands show the list
         * already built.
         */
        private void goGetTrainigsPersons(){
            LinearLayout dataForm = (LinearLayout) mRootView.findViewById(R.id.programmtrainingpersons_form);
            if(dataForm.getVisibility() == LinearLayout.VISIBLE){
                mTextViewTrainingPersons.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowRight, null, null, null);
                dataForm.setVisibility(LinearLayout.GONE);
            }else{
                mTextViewTrainingPersons.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowDown, null, null, null);
                if(!mTrainingPersonsRetrieved) {
                    new getTrainingPersons().execute();
                }else{
                    dataForm.setVisibility(LinearLayout.VISIBLE);
                }
            }

        }

        /**
         * Builds the turnout RecyclerView from the parsed persons. TrainingPersonAdapter holds the
         * data and TrainingPresenceAdapter wraps it for display. The listener turns row events
         * into a presence save or the remark dialog, each keyed by adapter position.
         */
        private void showTrainingPersons(msoTrainingPerson[] trainingPersons){
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview_trainingturnout);
            mRecyclerView.setVisibility(View.VISIBLE);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(getActivity());

            // specify an adapter
            mTrainingPersonAdapter = new TrainingPersonAdapter(trainingPersons);
            mTrainingPresenceAdapter = new TrainingPresenceAdapter(mTrainingPersonAdapter);

            // eventlistener from adapter
            mTrainingPresenceAdapter.setEventListener(new TrainingPresenceAdapter.EventListener() {
                @Override
                public void onItemUpdated(msoTrainingPerson trainingPerson, int position) {
                    mTrainingPresencePosition = position;
                    // The position is stored before the task starts so that onPostExecute can flip
                    // that item's presence.
                    new updateTrainingPersonPresence().execute(trainingPerson);
                }

                @Override
                public void editRemark(msoTrainingPerson trainingPerson, int position) {
                    editTrainingPersonRemark(trainingPerson, position);
                }
            });

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mTrainingPresenceAdapter);

            mTextViewTrainingPersons.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowDown, null, null, null);
            // Marks the list as built, so later taps on the header only toggle visibility.
            mTrainingPersonsRetrieved=true;
        }

        /*
            GAMES
         */

        private void setGameData(){
            // Fills the game layout and wires the four collapsible sections: opponent club data,
            // game history, game analysis and players. Nothing is fetched here; each header tap
            // calls an onClickShow method that starts its task on first expand. The flags are
            // reset first because a recreated view has empty sections.
            mGameAnalysisRetrieved=false;
            mGameHistoryRetrieved=false;
            mOpponentDataRetrieved=false;
            mGamePlayersRetrieved=false;
            // contact data
            mOpponentDataForm = (LinearLayout)mRootView.findViewById(R.id.opponent_data_form);
            // Opponent section: the header toggles opponent_data_form, and club data is fetched on
            // the first expand.
            mTextviewOpponentData=(TextView) mRootView.findViewById(R.id.textview_opponent_data);
            mTextviewOpponentData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickShowContactData();
                }
            });
            mTextviewOpponentDivider = (TextView)mRootView.findViewById(R.id.opponent_divider);

            // Game history
            mTextviewGameHistory=(TextView) mRootView.findViewById(R.id.textview_gamehistory);
            mTextviewGameHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickShowGameHistory();
                }
            });
            mTextviewGameHistoryDivider = (TextView)mRootView.findViewById(R.id.gamehistory_divider);

            // Game analyse
            mLinearListViewGameAnalysis = (LinearLayout) mRootView.findViewById(R.id.lineairlayout_gameAnalysis);
            mTextviewGameAnalysis=(TextView) mRootView.findViewById(R.id.textview_gameAnalysis);
            mTextviewGameAnalysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickShowGameAnalysis();
                }
            });
            mTextviewGameAnalysisDivider = (TextView)mRootView.findViewById(R.id.gameanalysis_divider);

            // Game players
            mLinearListViewGamePlayers = (LinearLayout) mRootView.findViewById(R.id.lineairlayout_gamePlayers);
            mTextviewGamePlayers=(TextView) mRootView.findViewById(R.id.textview_gamePlayers);
            mTextviewGamePlayers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickShowGamePlayers();
                }
            });
            mTextviewGamePlayersDivider = (TextView)mRootView.findViewById(R.id.gameplayers_divider);

            // Data
            mListView_gameplayers = (ListView) mRootView.findViewById(R.id.ListView_gameplayers);
            mHomeTeam = (TextView) mRootView.findViewById(R.id.game_hometeam);
            mAwayTeam = (TextView) mRootView.findViewById(R.id.game_awayteam);
            mHomeScore = (TextView) mRootView.findViewById(R.id.game_homescore);
            mAwayScore = (TextView) mRootView.findViewById(R.id.game_awayscore);
            TextView textViewDate = (TextView) mRootView.findViewById(R.id.game_date);
            TextView textViewTime = (TextView) mRootView.findViewById(R.id.game_time);
            TextView textViewRemark = (TextView) mRootView.findViewById(R.id.game_remark);
            mTextViewRemarks=(TextView) mRootView.findViewById(R.id.game_remarks);

            // The scores start blank and are filled from the parsed score below.
            mHomeTeam.setText(mProgrammItem.homeTeam);
            mAwayTeam.setText(mProgrammItem.awayTeam);
            mHomeScore.setText("");
            mAwayScore.setText("");
            mTextViewRemarks.setText(mProgrammItem.remarks);

            String stringScoreHome="";
            String stringScoreAway="";
            // The stored score is text like "3 - 2". It is split on "-" and each side trimmed,
            // giving "3" and "2". Strings of one character or fewer are skipped, and "3 -" leaves
            // the away side empty because split drops the trailing empty part.
            String score = mProgrammItem.score;
            if((score!=null)&&(score.length() > 1)) {
                score.replace(" ", "").trim();
                String[] scores = score.split("-");
                if(scores.length > 0){
                    stringScoreHome = scores[0].trim();
                }
                if(scores.length > 1){
                    stringScoreAway = scores[1].trim();
                }
            }

            // Editable games show "..." where a side has no score and make both sides and the
            // remarks tappable.
            if (mProgrammItem.isEditable) {
                // Save scores
                mHomeScore.setText((stringScoreHome.equals("")) ? "..." : stringScoreHome);
                mAwayScore.setText((stringScoreAway.equals("")) ? "..." : stringScoreAway);

                mHomeScore.setClickable(true);
                mAwayScore.setClickable(true);

                mHomeScore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String hint = mProgrammItem.homeTeam;
                        // The placeholder is passed as "-1" so that editScore can tell a missing
                        // score from a real 0.
                        String homeScore = (mHomeScore.getText().toString().equals("..."))? "-1" : mHomeScore.getText().toString();
                        editScore(true, homeScore, hint);
                    }
                });

                mAwayScore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String hint = mProgrammItem.awayTeam;
                        String awayScore = (mAwayScore.getText().toString().equals("..."))? "-1" : mAwayScore.getText().toString();
                        editScore(false, awayScore, hint);
                    }
                });

                // remarks
                mTextViewRemarks.setClickable(true);
                // An empty or null remark shows "..." so that there is something to tap.
                if((mProgrammItem.remarks==null)||(mProgrammItem.remarks.equals(""))){
                    mTextViewRemarks.setText("...");
                }

                mTextViewRemarks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editGameRemark(v);
                    }
                });

            }else{
                // no change allowed
                mHomeScore.setText((stringScoreHome.equals("")) ? "" : stringScoreHome);
                mAwayScore.setText((stringScoreAway.equals("")) ? "" : stringScoreAway);
            }

            textViewDate.setText(myUtils.convertStringToDateStringSpecial(mProgrammItem.date));
            textViewTime.setText(mProgrammItem.time);
            textViewRemark.setText(mProgrammItem.remark);

            textViewClubName = (TextView) mRootView.findViewById(R.id.textViewClubName);
            textViewClubAddress = (TextView) mRootView.findViewById(R.id.textViewClubAddress);
            textViewClubPhone = (TextView) mRootView.findViewById(R.id.textViewClubPhone);

            // The club fields stay blank until getClubData succeeds and showClubdata fills them.
            textViewClubName.setText("");
            textViewClubAddress.setText("");
            textViewClubPhone.setText("");
        }

        /**
         * Returns the cached position types and asks Account again while the cache is null or
         * empty. A successful refresh task replaces the cache.
         */
        private msoOption[] getPositionTypeList(){
            if ((mPositionTypeList==null)||(mPositionTypeList.length==0)) {
                mPositionTypeList = Account.getPositionTypes(getActivity());
            }
            return mPositionTypeList;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * Sends the user to LoginActivity with the message under "error_msg" and finishes the host
         * activity, so going back does not return to this screen.
         */
        private void goToLogin(String message){
            Intent login = new Intent(getActivity(), LoginActivity.class);
            login.putExtra("error_msg", message);
            startActivity(login);
            getActivity().finish();
        }

        /**
         * Parses the turnout JSON with Gson and shows it on the UI thread. It is called from
         * onPostExecute, which is already on the UI thread, so runOnUiThread runs the block at
         * once. A body of JSON null parses to null and shows an error toast, and malformed JSON
         * makes fromJson throw.
         */
        private void showTrainingPlayers(String textValue) {
            msoTrainingPerson[] trainingPersonsList = new msoTrainingPerson[0];

            Gson gson = new GsonBuilder()
                    .create();
            trainingPersonsList = gson.fromJson(textValue, msoTrainingPerson[].class);

            final msoTrainingPerson[] finalTrainingPersonsList = trainingPersonsList;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalTrainingPersonsList != null) {
                        showTrainingPersons(finalTrainingPersonsList);
                    } else {
                        showToast(getString(R.string.error_getting_data));
                    }
                }
            });

        }

        /**
         * Appends one gamehistory_row per past game to mLinearListView. The flag is set only when
         * parsing gives an array, so after a null result the next expand fetches again.
         */
        private void showGameHistory(final String valueList) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msoSmallGame[] historyList = new msoSmallGame[0];
                    Gson gson = new GsonBuilder()
                            .create();
                    historyList = gson.fromJson(valueList, msoSmallGame[].class);
                    if (historyList != null) {
                        for(int fillitem=0; fillitem < historyList.length; fillitem++) {
                            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View llGameHistory = inflater.inflate(R.layout.gamehistory_row, null);
                            TextView textViewDate = (TextView) llGameHistory.findViewById(R.id.textViewGameDate);
                            TextView textViewTime = (TextView) llGameHistory.findViewById((R.id.textViewGameTime));
                            TextView textViewGameName  = (TextView) llGameHistory.findViewById((R.id.textViewGameName));
                            TextView textViewScore = (TextView) llGameHistory.findViewById(R.id.textViewGameScore);
                            TextView textViewGameType = (TextView) llGameHistory.findViewById(R.id.textViewGameType);
                            TextView textViewRemarks = (TextView) llGameHistory.findViewById(R.id.textViewGameRemarks);

                            // The date goes through the same myUtils conversion as the item date.
                            // The other fields are shown as received.
                            textViewDate.setText(myUtils.convertStringToDateStringSpecial(historyList[fillitem].date));
                            textViewTime.setText(historyList[fillitem].timeStart);
                            textViewGameName.setText(historyList[fillitem].game);
                            textViewScore.setText(historyList[fillitem].score);
                            textViewGameType.setText(historyList[fillitem].gameType);
                            textViewRemarks.setText(historyList[fillitem].remarks);

                            mLinearListView.addView(llGameHistory);
                        }

                        mGameHistoryRetrieved = true;
                    } else {
                        showToast(getString(R.string.error_getting_data));
                    }
                }
            });
        }

        /**
         * Appends one gameanalysis_row per analysis type. Editable games get a tappable figure,
         * with null shown as 0.0, and a tappable remark. Read-only games show the figure, or hide
         * it when null, and show the report as received.
         */
        private void showGameAnalysis(final String valueList) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msoGameAnalysis[] gameAnalysisList = new msoGameAnalysis[0];
                    Gson gson = new GsonBuilder()
                            .create();
                    gameAnalysisList = gson.fromJson(valueList, msoGameAnalysis[].class);
                    if (gameAnalysisList != null) {
                        for(int fillitem=0; fillitem < gameAnalysisList.length; fillitem++) {
                            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View llGameAnalysis = inflater.inflate(R.layout.gameanalysis_row, null);
                            TextView textViewName = (TextView) llGameAnalysis.findViewById(R.id.game_analysis_name);
                            TextView textViewRemark = (TextView) llGameAnalysis.findViewById(R.id.game_analysis_remark);
                            final TextView textFigure = (TextView) llGameAnalysis.findViewById(R.id.game_analysis_figure);

                            textViewName.setText(gameAnalysisList[fillitem].analysisTypeName);
                            if (mProgrammItem.isEditable) {
                                final String name = gameAnalysisList[fillitem].analysisTypeName;
                                final int id = gameAnalysisList[fillitem].analysisTypeID;

                                Float uFigure = Float.parseFloat("0.0");
                                if(gameAnalysisList[fillitem].figure != null) {
                                    uFigure = gameAnalysisList[fillitem].figure;
                                }

                                textFigure.setText(uFigure.toString());
                                textFigure.setBackgroundResource(myUtils.getBackgroundDrawableFigure(uFigure));

                                textFigure.setClickable(true);
                                textFigure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Parses the view's current text, so a figure saved
                                        // earlier in this view becomes the dialog's starting
                                        // value.
                                        Float uFigure = Float.parseFloat(((TextView) v).getText().toString());
                                        editFigure(v, uFigure, name, id, false);
                                    }
                                });
                                // Empty or missing reports show the "..." placeholder, which
                                // editRemark treats as no remark.
                                if((gameAnalysisList[fillitem].report==null)||(gameAnalysisList[fillitem].report.equals(""))){
                                    textViewRemark.setText("...");
                                }else{
                                    textViewRemark.setText(gameAnalysisList[fillitem].report);
                                }

                                textViewRemark.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A remark can be written only after a figure. Because the
                                        // figure view's current text is checked, a figure saved in
                                        // this view unlocks the remark without refetching.
                                        Float uFigure = Float.parseFloat(textFigure.getText().toString());
                                        if (uFigure.floatValue() == 0) {
                                            showToast(getString(R.string.enterFigureFirst));
                                        }else{
                                            editRemark(v, name, id, false);
                                        }
                                    }
                                });

                            }else {
                                if (gameAnalysisList[fillitem].figure != null) {
                                    textFigure.setText(gameAnalysisList[fillitem].figure.toString());
                                    textFigure.setBackgroundResource(myUtils.getBackgroundDrawableFigure(gameAnalysisList[fillitem].figure));
                                } else {
                                    // INVISIBLE rather than GONE keeps the figure's space in the
                                    // row.
                                    textFigure.setVisibility(TextView.INVISIBLE);
                                }
                                textViewRemark.setText(gameAnalysisList[fillitem].report);

                            }
                            mLinearListViewGameAnalysis.addView(llGameAnalysis);
                        }

                        mGameAnalysisRetrieved = true;
                    } else {
                        showToast(getString(R.string.error_getting_data));
                    }
                }
            });
        }

        /**
         * Appends one gameperson_row per person. Players show points and figure; in editable games
         * their figure, remark, position and points open edit dialogs keyed by the person id.
         * Non-players show only their position name, with figure and points hidden.
         */
        private void showGamePersons(final String valueList) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msoGamePerson[] gamePersons = new msoGamePerson[0];
                    Gson gson = new GsonBuilder()
                            .create();
                    gamePersons = gson.fromJson(valueList, msoGamePerson[].class);
                    if (gamePersons != null) {
                        for(int fillitem=0; fillitem < gamePersons.length; fillitem++) {
                            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View llGamePersons = inflater.inflate(R.layout.gameperson_row, null);
                            CircleImageView gamePersonPicture = (CircleImageView) llGamePersons.findViewById(R.id.gameperson_picture);
                            TextView gamePersonName = (TextView) llGamePersons.findViewById((R.id.gameperson_name));
                            TextView gamePersonroles = (TextView) llGamePersons.findViewById(R.id.gameperson_position);
                            TextView gamePersonRemarks = (TextView) llGamePersons.findViewById(R.id.gameperson_remarks);
                            TextView gamePersonScored = (TextView) llGamePersons.findViewById(R.id.gameperson_textscored);
                            TextView gamePersonScoredValue = (TextView) llGamePersons.findViewById(R.id.gameperson_scored);
                            TextView gamePersonFigure = (TextView) llGamePersons.findViewById(R.id.gameperson_figure);
                            final String name = gamePersons[fillitem].name;
                            final int id = gamePersons[fillitem].id;
                            gamePersonName.setText(name);

                            if (gamePersons[fillitem].isPlayer) {
                                gamePersonScoredValue.setText(String.valueOf(gamePersons[fillitem].points));
                                // Points above zero are drawn in black, and zero or less in white.
                                // updateGamePlayerScore applies the same rule after a save.
                                if (gamePersons[fillitem].points > 0) {
                                    gamePersonScoredValue.setTextColor(getResources().getColor(R.color.ColorBlack));
                                } else {
                                    gamePersonScoredValue.setTextColor(getResources().getColor(R.color.ColorWhite));
                                }

                                if (mProgrammItem.isEditable) {

                                    Float uFigure = Float.parseFloat("0.0");
                                    if (gamePersons[fillitem].figure != null) {
                                        uFigure = gamePersons[fillitem].figure;
                                    }

                                    gamePersonFigure.setText(uFigure.toString());
                                    gamePersonFigure.setBackgroundResource(myUtils.getBackgroundDrawableFigure(uFigure));

                                    gamePersonFigure.setClickable(true);
                                    gamePersonFigure.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Float uFigure = Float.parseFloat(((TextView) v).getText().toString());
                                            editFigure(v, uFigure, name, id, true);
                                        }
                                    });

                                    if ((gamePersons[fillitem].report == null) || (gamePersons[fillitem].report.equals(""))) {
                                        gamePersonRemarks.setText("...");
                                    } else {
                                        gamePersonRemarks.setText(gamePersons[fillitem].report);
                                    }

                                    gamePersonRemarks.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            editRemark(v, name, id, true);
                                        }
                                    });

                                    // A positionTypeID of 0 means no position. It is shown as the
                                    // "..." placeholder, which editGamePlayerPosition treats as
                                    // empty.
                                    if ((gamePersons[fillitem].positionTypeID == 0)) {
                                        gamePersonroles.setText("...");
                                    } else {
                                        gamePersonroles.setText(gamePersons[fillitem].positionName);
                                    }

                                    gamePersonroles.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            editGamePlayerPosition(v, id, name);
                                        }
                                    });

                                    gamePersonScoredValue.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            editGamePlayerScore(v, id, name);
                                        }
                                    });
                                } else {
                                    if (gamePersons[fillitem].figure != null) {
                                        gamePersonFigure.setText(gamePersons[fillitem].figure.toString());
                                        gamePersonFigure.setBackgroundResource(myUtils.getBackgroundDrawableFigure(gamePersons[fillitem].figure));
                                    } else {
                                        gamePersonFigure.setVisibility(View.INVISIBLE);
                                    }
                                    gamePersonRemarks.setText(gamePersons[fillitem].report);
                                    gamePersonroles.setText(gamePersons[fillitem].positionName);
                                }
                            } else {
                                gamePersonroles.setText(gamePersons[fillitem].positionName);
                                gamePersonFigure.setVisibility(TextView.INVISIBLE);
                                gamePersonScoredValue.setVisibility(TextView.INVISIBLE);
                                gamePersonScored.setVisibility(TextView.INVISIBLE);
                                gamePersonRemarks.setText("");
                            }

                            // The picture arrives as Base64 text. A decode exception falls back to
                            // the default drawable. Bytes that decode but are not an image make
                            // decodeByteArray return null, which leaves the image view empty
                            // instead.
                            if (gamePersons[fillitem].pic.length() > 0) {
                                try {
                                    byte[] decodedPic = Base64.decode(gamePersons[fillitem].pic, Base64.DEFAULT);
                                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedPic, 0, decodedPic.length);

                                    gamePersonPicture.setImageBitmap(decodedBitmap);

                                } catch (Exception e) {
                                    gamePersonPicture.setImageResource(R.drawable.ic_john_doe);
                                }
                            } else {
                                gamePersonPicture.setImageResource(R.drawable.ic_john_doe);
                            }
                            mLinearListViewGamePlayers.addView(llGamePersons);
                        }

                        mGamePlayersRetrieved = true;
                    } else {
                        showToast(getString(R.string.error_getting_data));
                    }
                }
            });
        }

        /**
         * Parses the club JSON and fills name, address and phone, making address and phone
         * tappable when they are not empty.
         */
        private void showClubdata(String valueList) {
            msoClub clubdata = new msoClub();

            Gson gson = new GsonBuilder()
                    .create();
            clubdata = gson.fromJson(valueList, msoClub.class);
            // A JSON null body holds no club.
            if (clubdata == null) {
                showToast(getString(R.string.no_data_available));
                return;
            }

            textViewClubName.setText(clubdata.name);

            // Parts are joined with ", " only between non-empty ones. Address "A", city "" and
            // country "C" give "A, C". An empty address, city "B" and country "C" give "B, C".
            String address = (clubdata.address==null) ? "" : clubdata.address;
            String city = (clubdata.city==null) ? "" : clubdata.city;
            String country = (clubdata.country==null) ? "" : clubdata.country;
            if(address.length() > 0){
                address = address + ", ";
            }
            if(city.length() > 0){
                city = ((country.length()) > 0 ? city + ", " : city);
            }
            String fullAddress = address + city + country;
            if(fullAddress.length() > 0) {
                textViewClubAddress.setText(fullAddress);
                // The map query uses the address and city parts with their separators and leaves
                // the country out.
                final String clubAddress = address;
                final String clubCity = city;
                textViewClubAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create a Uri from an intent string. Use the result to create an Intent.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q="+clubAddress+", "+clubCity);


                        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // The first attempt uses FLAG_ACTIVITY_CLEAR_TOP. If no activity handles
                        // it, the same geo URI is tried without the flag, and a toast asks for a
                        // maps app when that fails too.
                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Attempt to start an activity that can handle the Intent
                        try{
                            startActivity(mapIntent);
                        } catch (ActivityNotFoundException ex1){
                            try {
                                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                startActivity(unrestrictedIntent);
                            }catch (ActivityNotFoundException ex2){
                                Toast.makeText(getActivity(), "Please install a maps application", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                });
            }
            String phone = (clubdata.phone==null) ? "" : clubdata.phone;
            if(phone.length() > 0) {
                textViewClubPhone.setText(phone);
                final String phoneNumber = phone;
                textViewClubPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in and places no
                            // call. Any failure to start it is ignored.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + phoneNumber));
                            startActivity(callIntent);
                        }catch (Exception e){
                        }
                    }
                });

            }

            // This is set even when some fields were empty. Only the JSON null case above returns
            // before this line, which leaves the next expand to fetch again.
            mOpponentDataRetrieved=true;
        }

        /**
         * Toggles the opponent section by its visibility. A state of exactly GONE expands it,
         * hides the divider, turns the arrow down and fetches club data if it is not yet
         * retrieved. Any other state collapses it.
         */
        private void onClickShowContactData(){
            if (mOpponentDataForm.getVisibility() == LinearLayout.GONE) {
                mOpponentDataForm.setVisibility(LinearLayout.VISIBLE);
                mTextviewOpponentDivider.setVisibility(View.GONE);
                mTextviewOpponentData.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowDown, null, null, null);
                if(!mOpponentDataRetrieved) {
                    new getClubData().execute();
                }
            }else{
                mTextviewOpponentData.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowRight, null, null, null);
                mOpponentDataForm.setVisibility(LinearLayout.GONE);
                mTextviewOpponentDivider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Same toggle for the game history list, whose rows are fetched once per view through
         * getGameHistory.
         */
        private void onClickShowGameHistory(){
            if (mLinearListView.getVisibility() == LinearLayout.GONE) {
                mLinearListView.setVisibility(LinearLayout.VISIBLE);
                mTextviewGameHistoryDivider.setVisibility(View.GONE);
                mTextviewGameHistory.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowDown, null, null, null);
                if(!mGameHistoryRetrieved) {
                    new getGameHistory().execute();
                }
            }else{
                mTextviewGameHistory.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowRight, null, null, null);
                mLinearListView.setVisibility(LinearLayout.GONE);
                mTextviewGameHistoryDivider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Same toggle for the analysis list. getGameAnalysis runs only until its rows have been
         * added once.
         */
        private void onClickShowGameAnalysis(){
            if (mLinearListViewGameAnalysis.getVisibility() == LinearLayout.GONE) {
                mLinearListViewGameAnalysis.setVisibility(LinearLayout.VISIBLE);
                mTextviewGameAnalysisDivider.setVisibility(View.GONE);
                mTextviewGameAnalysis.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowDown, null, null, null);
                if(!mGameAnalysisRetrieved) {
                    new getGameAnalysis().execute();
                }
            }else{
                mTextviewGameAnalysis.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowRight, null, null, null);
                mLinearListViewGameAnalysis.setVisibility(LinearLayout.GONE);
                mTextviewGameAnalysisDivider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Same toggle for the players list, loaded once per view by getGamePersons.
         */
        private void onClickShowGamePlayers(){
            if (mLinearListViewGamePlayers.getVisibility() == LinearLayout.GONE) {
                mLinearListViewGamePlayers.setVisibility(LinearLayout.VISIBLE);
                mTextviewGamePlayersDivider.setVisibility(View.GONE);
                mTextviewGamePlayers.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowDown, null, null, null);
                if(!mGamePlayersRetrieved) {
                    new getGamePersons().execute();
                }
            }else{
                mTextviewGamePlayers.setCompoundDrawablesWithIntrinsicBounds(mDrawableArrowRight, null, null, null);
                mLinearListViewGamePlayers.setVisibility(LinearLayout.GONE);
                mTextviewGamePlayersDivider.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Shows the progress UI and hides the given form.
         */
        public void showProgress(final boolean show, final int progressId, final int formId) {
            // Crossfades between a section's form and its progress view, setting visibility at
            // once and again when each fade ends. Both views are stored in fields that the end
            // listeners read, so the listeners act on whichever views the latest call stored.
            // Below API 13 only the visibility changes.
            mProgrammGameFormView = mRootView.findViewById(formId);
            mProgressView = mRootView.findViewById(progressId);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // The platform's short animation duration is used for both fades.
                int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

                mProgrammGameFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                mProgrammGameFormView.animate().setDuration(shortAnimTime).alpha(
                        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgrammGameFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                mProgressView.animate().setDuration(shortAnimTime).alpha(
                        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                mProgrammGameFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }

/*
    Api Fetching
 */

        class getPositionTypes extends AsyncTask<String, Void, ReturnObject>
        {
            /**
             * Fetches position types while the players section shows its progress view. Each task
             * here starts a JSONHttpClient and reads its error string first. A non-empty string
             * means the request was not made, and isLoginRequired then decides between a login
             * redirect and a toast.
             */
            @Override
            protected void onPreExecute(){
                showProgress(true, R.id.gameplayers_progress, R.id.lineairlayout_gamePlayers);
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(String... params) {
                ReturnObject returnObject = new ReturnObject();
                // No query parameters are needed, so the map is passed empty.
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.GETPOSITIONTYPES;
                    String serverResponse = client.Get(urlName, jsonObjectParams);

                    // For fetch tasks, more than five characters counts as data, so an empty body
                    // or a short one such as "[]" or "null" is treated as failure.
                    if (serverResponse.length() > 5) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        returnObject.errorMessage = client.getErrorString();
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                // The screen was left while this ran, so there is nothing to show it on.
                if (getActivity() == null) return;
                showProgress(false, R.id.gameplayers_progress, R.id.lineairlayout_gamePlayers);
                if (result.succeeded) {
                    // The raw JSON is stored under "MyPositionTypes" together with a refresh date,
                    // and the cache is reloaded from Account so the next position dialog uses it.
                    Account.setProperty(getActivity(), "MyPositionTypes", result.returnString);
                    Account.setPositionTypeRefreshDate(getActivity());
                    mPositionTypeList = Account.getPositionTypes(getActivity());
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        /**
         * Saves one side of the game score. Update tasks count a save as done only when the client
         * reports no error and the reply body is empty.
         */
        class updateGameScore extends AsyncTask<Object, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                mySpinnerDialog.show(fm, getString(R.string.saving_data));
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(Object... params) {
                ReturnObject returnObject = new ReturnObject();
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                // Sent as strings: the game id, the picked score, and "true" or "false" for the
                // home side.
                jsonObjectParams.put("gameID", String.valueOf(mProgrammItem.id));
                jsonObjectParams.put("score", String.valueOf(mGameScore));
                jsonObjectParams.put("isHomeScore", String.valueOf(mIsHomeScore));

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.UPDATEGAMESCORE;
                    String serverResponse = client.Get(urlName, jsonObjectParams);
                    // The error string is read again after Get, so a failure during the request is
                    // seen as well as one at construction.
                    String errorMsg = client.getErrorString();

                    if ((errorMsg.length() == 0) && (serverResponse.length() == 0)) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        // A non-empty body is preferred as the message because the code treats any
                        // body as the server's error text. The client error is the fallback.
                        returnObject.errorMessage = (serverResponse.length()>0) ? serverResponse :errorMsg;
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                mySpinnerDialog.dismiss();
                if(result.succeeded){

                    if(mIsHomeScore) {
                        mHomeScore.setText(String.valueOf(mGameScore));
                    }else{
                        mAwayScore.setText(String.valueOf(mGameScore));
                    }
                    // Rebuilds the score text from both views with the placeholders stripped. Home
                    // 3 with away still "..." gives "3 - ", which setGameData later parses back to
                    // home 3 and no away score.
                    mProgrammItem.score=mHomeScore.getText().toString().replace("...", "")+" - "+mAwayScore.getText().toString().replace("...","");
                    // mProgrammItem changes only after the server accepts the score, and only then
                    // is it handed to Account.
                    Account.updateGameInLists(getActivity(), mProgrammItem);

                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        /**
         * Saves the game remarks from mGameRemarks, sent together with the game id.
         */
        class updateGameRemark extends AsyncTask<Object, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                mySpinnerDialog.show(fm, getString(R.string.saving_data));
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(Object... params) {
                ReturnObject returnObject = new ReturnObject();
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("gameID", String.valueOf(mProgrammItem.id));
                jsonObjectParams.put("remarks", mGameRemarks);


                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.UPDATEGAMEREMARKS;
                    String serverResponse = client.Get(urlName, jsonObjectParams);
                    String errorMsg = client.getErrorString();

                    if ((errorMsg.length() == 0) && (serverResponse.length() == 0)) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        returnObject.errorMessage = (serverResponse.length()>0) ? serverResponse :errorMsg;
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                mySpinnerDialog.dismiss();
                if(result.succeeded){

                    // An emptied remark is shown as the "..." placeholder so that it stays
                    // tappable, while the item stores the empty text.
                    String newRemarks = (mGameRemarks.length()==0) ? "..." : mGameRemarks;
                    mTextViewRemarks.setText(newRemarks);
                    mProgrammItem.remarks=mGameRemarks;

                    Account.updateGameInLists(getActivity(), mProgrammItem);

                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        /**
         * Saves a player's position. The params are the game person id and the position type id,
         * in that order, as passed by editGamePlayerPosition.
         */
        class updateGamePlayerPosition extends AsyncTask<Object, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                mySpinnerDialog.show(fm, getString(R.string.saving_data));
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(Object... params) {
                ReturnObject returnObject = new ReturnObject();
                int gamePersonID=(int)params[0];
                // The (int) casts unbox the Integer arguments, so a parameter of any other type
                // throws ClassCastException.
                int positiontypeID=(int)params[1];
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("positionTypeID", String.valueOf(positiontypeID));
                jsonObjectParams.put("gamePersonID", String.valueOf(gamePersonID));

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.SAVEGAMEPERSONPOSITION;
                    String serverResponse = client.Get(urlName, jsonObjectParams);
                    String errorMsg = client.getErrorString();

                    if ((errorMsg.length() == 0) && (serverResponse.length() == 0)) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        returnObject.errorMessage = (serverResponse.length()>0) ? serverResponse :errorMsg;
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                mySpinnerDialog.dismiss();
                if(result.succeeded){
                    // An empty type name falls back to the placeholder.
                    String position = (mPlayerPosition.length()==0) ? "...":mPlayerPosition;
                    mTextViewPlayerPosition.setText(position);
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        /**
         * Saves a player's points. The params are the game person id, then the points.
         */
        class updateGamePlayerScore extends AsyncTask<Object, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                mySpinnerDialog.show(fm, getString(R.string.saving_data));
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(Object... params) {
                ReturnObject returnObject = new ReturnObject();
                int gamePersonID=(int)params[0];
                int points=(int)params[1];
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("points", String.valueOf(points));
                jsonObjectParams.put("gamePersonID", String.valueOf(gamePersonID));

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.SAVEGAMEPERSONPOINTS;
                    String serverResponse = client.Get(urlName, jsonObjectParams);
                    String errorMsg = client.getErrorString();

                    if ((errorMsg.length() == 0) && (serverResponse.length() == 0)) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        returnObject.errorMessage = (serverResponse.length()>0) ? serverResponse :errorMsg;
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                mySpinnerDialog.dismiss();
                if(result.succeeded){
                    String score = String.valueOf(mPlayerScore);
                    mTextViewPlayerScore.setText(score);
                    if(mPlayerScore> 0) {
                        mTextViewPlayerScore.setTextColor(getResources().getColor(R.color.ColorBlack));
                    }else{
                        mTextViewPlayerScore.setTextColor(getResources().getColor(R.color.ColorWhite));
                    }
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        /**
         * Saves a remark for a player or an analysis row. Players go to SAVEGAMEPERSONREMARK with
         * the game person id; analysis rows go to SAVEGAMEANALYSISREMARK with the game id and the
         * analysis type id.
         */
        class updateRemark extends AsyncTask<Object, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                mySpinnerDialog.show(fm, getString(R.string.saving_data));
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(Object... params) {
                ReturnObject returnObject = new ReturnObject();
                int id = (int)params[0];
                Boolean isGamePlayer = (Boolean)params[1];
                String urlName=ServiceUrl.SAVEGAMEPERSONREMARK;
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("remark", mRemark);
                if(isGamePlayer) {
                    jsonObjectParams.put("gamePersonID", String.valueOf(id));
                }else{
                    jsonObjectParams.put("gameID", String.valueOf(mProgrammItem.id));
                    jsonObjectParams.put("analysisTypeID", String.valueOf(id));
                    urlName=ServiceUrl.SAVEGAMEANALYSISREMARK;
                }

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String serverResponse = client.Get(urlName, jsonObjectParams);
                    String errorMsg = client.getErrorString();

                    if ((errorMsg.length() == 0) && (serverResponse.length() == 0)) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        returnObject.errorMessage = (serverResponse.length()>0) ? serverResponse :errorMsg;
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                mySpinnerDialog.dismiss();
                if(result.succeeded){
                    String remark = (mRemark.length()==0) ? "...": mRemark;
                    // Written back to the view the dialog was opened from, with "..." for an empty
                    // remark.
                    mTextViewRemark.setText(remark);
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        /**
         * Saves a figure with the same player or analysis split as updateRemark, using the figure
         * endpoints. The figure is sent as its Float text, so 7.5 goes out as "7.5".
         */
        class updateFigure extends AsyncTask<Object, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                mySpinnerDialog.show(fm, getString(R.string.saving_data));
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(Object... params) {
                ReturnObject returnObject = new ReturnObject();
                int id = (int)params[0];
                Boolean isGamePlayer = (Boolean)params[1];
                Float figure = (Float)params[2];
                String urlName=ServiceUrl.SAVEGAMEPERSONFIGURE;
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("figure", String.valueOf(figure));
                if(isGamePlayer) {
                    jsonObjectParams.put("gamePersonID", String.valueOf(id));
                }else{
                    jsonObjectParams.put("gameID", String.valueOf(mProgrammItem.id));
                    jsonObjectParams.put("analysisTypeID", String.valueOf(id));
                    urlName=ServiceUrl.SAVEGAMEANALYSISFIGURE;
                }

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String serverResponse = client.Get(urlName, jsonObjectParams);
                    String errorMsg = client.getErrorString();

                    if ((errorMsg.length() == 0) && (serverResponse.length() == 0)) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        returnObject.errorMessage = (serverResponse.length()>0) ? serverResponse :errorMsg;
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                mySpinnerDialog.dismiss();
                if(result.succeeded){
                    // On success, the stored target view gets the new number and its matching
                    // background.
                    mTextViewFigure.setText(mFigure.toString());
                    mTextViewFigure.setBackgroundResource(myUtils.getBackgroundDrawableFigure(mFigure));
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        /**
         * Saves a turnout remark for the person passed as the single parameter, sending its id and
         * mTrainingPersonRemark.
         */
        class updateTrainingPersonRemark extends AsyncTask<msoTrainingPerson, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                mySpinnerDialog.show(fm, getString(R.string.saving_data));
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(msoTrainingPerson... params) {
                ReturnObject returnObject = new ReturnObject();
                msoTrainingPerson trainingPerson = params[0];
                Boolean set=!trainingPerson.isPresent;

                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("id", String.valueOf(trainingPerson.id));
                jsonObjectParams.put("remark", mTrainingPersonRemark);

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.UPDATETRAININGPERSONREMARK;
                    String serverResponse = client.Get(urlName, jsonObjectParams);
                    String errorMsg = client.getErrorString();

                    if ((errorMsg.length() == 0) && (serverResponse.length() == 0)) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        returnObject.errorMessage = (serverResponse.length()>0) ? serverResponse :errorMsg;
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                mySpinnerDialog.dismiss();
                if(result.succeeded){
                    // The local item changes only after the save succeeds, and notifyItemChanged
                    // redraws just that row.
                    mTrainingPersonAdapter.getItem(mTrainingPresencePosition).remark = mTrainingPersonRemark;
                    mTrainingPresenceAdapter.notifyItemChanged(mTrainingPresencePosition);
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        /**
         * Toggles a person's presence on the server by sending the opposite of the item's current
         * isPresent, so a present person is sent "false".
         */
        class updateTrainingPersonPresence extends AsyncTask<msoTrainingPerson, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                mySpinnerDialog.show(fm, getString(R.string.saving_data));
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(msoTrainingPerson... params) {
                ReturnObject returnObject = new ReturnObject();
                msoTrainingPerson trainingPerson = params[0];
                Boolean set=!trainingPerson.isPresent;

                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("id", String.valueOf(trainingPerson.id));
                jsonObjectParams.put("isPresent", String.valueOf(set));

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.UPDATETRAININGPERSONPRESENCE;
                    String serverResponse = client.Get(urlName, jsonObjectParams);
                    String errorMsg = client.getErrorString();

                    if ((errorMsg.length() == 0) && (serverResponse.length() == 0)) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        returnObject.errorMessage = (serverResponse.length()>0) ? serverResponse :errorMsg;
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                mySpinnerDialog.dismiss();
                if(result.succeeded){
                    // On success, the same flip is applied to the local item.
                    mTrainingPersonAdapter.getItem(mTrainingPresencePosition).isPresent = !mTrainingPersonAdapter.getItem(mTrainingPresencePosition).isPresent;
                    mTrainingPresenceAdapter.notifyItemChanged(mTrainingPresencePosition);
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    // On failure, the row is redrawn from the unchanged item so that it shows the
                    // stored presence again.
                    mTrainingPresenceAdapter.notifyItemChanged(mTrainingPresencePosition);
                    showToast(result.errorMessage);
                }
            }
        }


        /**
         * Fetches the persons of this game while the players section shows its progress view.
         * Short replies become a no-data toast rather than the client's error text.
         */
        class getGamePersons extends AsyncTask<String, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                showProgress(true, R.id.gameplayers_progress, R.id.lineairlayout_gamePlayers);
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(String... params) {
                ReturnObject returnObject = new ReturnObject();
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("gameID", String.valueOf(mProgrammItem.id));

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.GAME_PERSONS;
                    String serverResponse = client.Get(urlName, jsonObjectParams);

                    if (serverResponse.length() > 5) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        String errorMsg = client.getErrorString();
                        returnObject.errorMessage = mContext.getString(R.string.no_data_available);
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                if (getActivity() == null) return;
                showProgress(false, R.id.gameplayers_progress, R.id.lineairlayout_gamePlayers);
                if (result.succeeded) {
                    showGamePersons(result.returnString);
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        class getClubData extends AsyncTask<String, Void, ReturnObject>
        {
            /**
             * Loads the opponent club for this game into the opponent section.
             */
            @Override
            protected void onPreExecute(){
                showProgress(true, R.id.opponent_data_progress, R.id.opponent_data_form);
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(String... params) {
                ReturnObject returnObject = new ReturnObject();
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("gameID", String.valueOf(mProgrammItem.id));

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.CLUBDATA_OPPONENT;
                    String serverResponse = client.Get(urlName, jsonObjectParams);

                    // Unlike the list fetches, any non-empty reply is accepted here. showClubdata
                    // must therefore cope with short bodies, such as a JSON null.
                    if (serverResponse.length() > 0) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        String errorMsg = client.getErrorString();
                        returnObject.errorMessage = mContext.getString(R.string.no_data_available);
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                if (getActivity() == null) return;
                showProgress(false, R.id.opponent_data_progress, R.id.opponent_data_form);
                if (result.succeeded) {
                    showClubdata(result.returnString);
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        /**
         * Fetches analysis rows. Read-only games use the history endpoint and editable ones the
         * regular analysis endpoint, and a short reply shows the no-analysis message.
         */
        class getGameAnalysis extends AsyncTask<String, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                showProgress(true, R.id.gameAnalysis_progress, R.id.lineairlayout_gameAnalysis);
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(String... params) {
                ReturnObject returnObject = new ReturnObject();
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("gameID", String.valueOf(mProgrammItem.id));

                String urlName = (!mProgrammItem.isEditable) ? ServiceUrl.GAME_ANALYSISFORHISTORY : ServiceUrl.GAME_ANALYSIS;
                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String serverResponse = client.Get(urlName, jsonObjectParams);

                    if (serverResponse.length() > 5) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        String errorMsg = client.getErrorString();
                        returnObject.errorMessage = mContext.getString(R.string.no_analysis_available);
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                if (getActivity() == null) return;
                showProgress(false, R.id.gameAnalysis_progress, R.id.lineairlayout_gameAnalysis);
                if (result.succeeded) {
                    showGameAnalysis(result.returnString);
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

        /**
         * Fetches earlier games for this game id into the history section, showing no-data on a
         * short reply.
         */
        class getGameHistory extends AsyncTask<String, Void, ReturnObject>
        {
            @Override
            protected void onPreExecute(){
                showProgress(true, R.id.gamehistory_progress, R.id.lineairlayout_gamehistory);
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(String... params) {
                ReturnObject returnObject = new ReturnObject();
                Map<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("gameID", String.valueOf(mProgrammItem.id));

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.GAME_HISTORY;
                    String serverResponse = client.Get(urlName, jsonObjectParams);

                    if (serverResponse.length() > 5) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        String errorMsg = client.getErrorString();
                        returnObject.errorMessage = mContext.getString(R.string.no_data_available);
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                if (getActivity() == null) return;
                showProgress(false, R.id.gamehistory_progress, R.id.lineairlayout_gamehistory);
                if (result.succeeded) {
                    showGameHistory(result.returnString);
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }


        /**
         * Background task to load the training persons
         * */
        class getTrainingPersons extends AsyncTask<String, Void, ReturnObject>
        {
            /**
             * Loads turnout for the training id. Its showProgress(false, ...) in onPostExecute is
             * what makes the turnout form visible on the first expand, even when loading fails.
             */
            @Override
            protected void onPreExecute(){
                showProgress(true, R.id.programmtraining_progress, R.id.programmtrainingpersons_form);
                super.onPreExecute();
            }

            @Override
            protected ReturnObject doInBackground(String... params) {
                ReturnObject returnObject = new ReturnObject();
                LinkedHashMap<String, Object> jsonObjectParams = new LinkedHashMap<>();
                jsonObjectParams.put("trainingID", String.valueOf(mProgrammItem.id));

                JSONHttpClient client = new JSONHttpClient(mContext);
                String error = client.getErrorString();
                if(error.length()==0) {
                    String urlName = ServiceUrl.GETTRAININGSPLAYERS;
                    String serverResponse = client.Get(urlName, jsonObjectParams);

                    if (serverResponse.length() > 5) {
                        returnObject.succeeded = true;
                        returnObject.returnString = serverResponse;
                    } else {
                        String errorMsg = client.getErrorString();
                        returnObject.errorMessage = mContext.getString(R.string.no_data_available);
                    }
                }else if(client.isLoginRequired()){
                    returnObject.requiresLogin=true;
                    returnObject.errorMessage = error;
                }else{
                    returnObject.errorMessage = error;
                }

                return returnObject;
            }

            @Override
            protected void onPostExecute(ReturnObject result) {
                if (getActivity() == null) return;
                showProgress(false, R.id.programmtraining_progress, R.id.programmtrainingpersons_form);
                if (result.succeeded) {
                    showTrainingPlayers(result.returnString);
                }else if(result.requiresLogin){
                    goToLogin(result.errorMessage);
                }else{
                    showToast(result.errorMessage);
                }
            }
        }

    }

    // Pager adapter over the programm or game items
    public static class MyProgramItemsAdapter extends FragmentPagerAdapter {
        /**
         * Page count and list name are fixed at construction, and every page gets the same list
         * name.
         */
        int cnt;
        String itemList;

        public MyProgramItemsAdapter(FragmentManager fm, int num, String list){
            super(fm);
            cnt = num;
            itemList = list;
        }

        @Override
        public int getCount() {
            return cnt;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for positions where it holds no fragment yet,
            // and the page is built from the index and the list name alone.
            return ProgrammListFragment.newInstance(position, itemList);
        }
    }
}
