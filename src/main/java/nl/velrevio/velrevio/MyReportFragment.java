/*
 * Shows a swipeable set of player reports. The outer fragment reads its arguments to choose
 * between paging through the locally stored report-person list and showing one page for the
 * logged-in user, and it passes that page count to a FragmentPagerAdapter that creates one
 * MyReport page per position. Each MyReport page resolves its person in onCreate and then, in
 * onCreateView, starts two AsyncTasks keyed by that person's id: one fetches the summary and the
 * other the per-season rows. Their onPostExecute callbacks fill the page's views, and only the
 * summary task drives the shared progress counter in showProgress. The refresh item reruns both
 * tasks with mDoUpdate set, and the share item captures the screen as an image and offers it
 * through a chooser.
 */
package nl.velrevio.velrevio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyReportFragment extends Fragment {
    /**
     * ITEM_POS chooses the page that opens first, and LOGGEDIN_USERREPORT switches from the list
     * of persons to a single page for the logged-in user; MyReport.newInstance reuses the second
     * key for its own arguments.
     */
    public static final String LOGGEDIN_USERREPORT = "loggedInUserReport";
    public static final String ITEM_POS = "itemPos";

    /**
     * Page count, fixed once in onCreate and handed to the adapter when the view is built.
     */
    private int mNumItems;

    MyReportPersonsAdapter mAdapter;
    ViewPager mPager;

    public static MyReportFragment newInstance() {
        return new MyReportFragment();
    }

    private int mItemPos;
    private View mRootView;
    private boolean mLoggedInUserReport = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, both values keep their defaults: position 0 in list mode.
        if (getArguments() != null) {
            mItemPos = getArguments().getInt(ITEM_POS);
            mLoggedInUserReport = getArguments().getBoolean(LOGGEDIN_USERREPORT);
        }

        // The logged-in view always has exactly one page, so any position passed in is forced to 0
        // to stay in range. In list mode the page count equals the length of the stored list, so 5
        // persons give pages 0 to 4.
        if (mLoggedInUserReport) {
            mNumItems = 1;
            mItemPos = 0;
        } else
            mNumItems = Account.getLocalReportPersonList(getActivity()).length;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sportreport, container, false);

        // Instantiate a ViewPager and a PagerAdapter.
        mAdapter = new MyReportPersonsAdapter(getChildFragmentManager(), mNumItems, mLoggedInUserReport);

        // Because the adapter gets getChildFragmentManager, the pages are child fragments of this
        // one and live and die with it.
        mPager = (ViewPager) mRootView.findViewById(R.id.pager_sportreport);
        mPager.setAdapter(mAdapter);
        // Selecting the page only after setAdapter lets the pager open on the position passed in
        // ITEM_POS. setPageMargin is in pixels, and the gray drawable fills that 20-pixel gap
        // between pages.
        mPager.setCurrentItem(mItemPos);
        mPager.setPageMargin(20);
        mPager.setPageMarginDrawable(R.color.ColorBackgroundGray);

        return mRootView;
    }

    /**
     * Gives every page the same logged-in flag plus its own position, which MyReport uses as the
     * index into the local person list.
     */
    public static class MyReportPersonsAdapter extends FragmentPagerAdapter {
        boolean mLoggedInUserReport = false;

        int cnt;

        public MyReportPersonsAdapter(FragmentManager fm, int cnt, boolean loggedInUserReport) {
            super(fm);
            this.cnt = cnt;
            this.mLoggedInUserReport = loggedInUserReport;
        }

        @Override
        public int getCount() {
            return cnt;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position exists yet in the
         * FragmentManager, so each position gets a fresh MyReport built from its arguments.
         */
        @Override
        public Fragment getItem(int position) {
            return MyReport.newInstance(position, mLoggedInUserReport);
        }
    }


    /**
     * One page of the report: it resolves which person it shows, loads that person's data in the
     * background and tracks its own progress state.
     */
    public static class MyReport extends Fragment {
        private Context mContext;
        private View mRootview;
        /**
         * Index into the local person list; it is not used to pick the person in the logged-in
         * mode.
         */
        int mNum;
        msoPerson mPerson;
        private int mPersonID;
        private boolean mLoggedInUserReport = false;

        private View mProgressView;
        private View mMyReportFormView;

        private CircleImageView mPicture;
        private TextView mName;
        private TextView mPosition;
        private TextView mGameFigure;
        private TextView mTrainingAttendance;
        private TextView mPointsScored;
        private TextView mAddress;
        private TextView mCellphone;
        private TextView mPhone;

        private ImageView mImageAddress;
        private ImageView mImageCellphone;
        private ImageView mImagePhone;

        /**
         * Set by the refresh item so getPersonData skips the stored copy of the logged-in user. It
         * is cleared again each time the view is created.
         */
        private boolean mDoUpdate = false;

        /**
         * Counts load requests that asked for the spinner and have not finished. showProgress
         * switches the views only when this count moves between 0 and 1.
         */
        private int mRunningThreads = 0;


        private LinearLayout mLinearListView;
        private LinearLayout view;

        /**
         * Packs the position and mode into arguments, so the framework can recreate the page with
         * them through the empty constructor below.
         */
        static MyReport newInstance(int num, Boolean loggedInUserReport) {
            MyReport f = new MyReport();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            args.putBoolean(LOGGEDIN_USERREPORT, loggedInUserReport);
            f.setArguments(args);

            return f;
        }

        public MyReport() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mContext = getActivity();

            // Without arguments the position falls back to 1, not 0, and the mode falls back to
            // list.
            mNum = (getArguments() != null ? getArguments().getInt("num") : 1);
            mLoggedInUserReport = (getArguments() != null ? getArguments().getBoolean(LOGGEDIN_USERREPORT) : false);

            // In list mode mNum indexes the array from getLocalReportPersonList, so it must be
            // below that array's length. The outer fragment keeps it there by using the same
            // length as its page count.
            if (mLoggedInUserReport)
                mPerson = Account.getMyMsoPerson(getActivity());
            else
                mPerson = Account.getLocalReportPersonList(getActivity())[mNum];

            // Only the id is kept for the network requests, and both tasks send it as their query
            // parameter.
            mPersonID = mPerson.id;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // ViewPager calls this when the page becomes current and sets app_name. onCreateView
            // sets app_url, so whichever runs last decides the title. The first page is told
            // before it is attached.
            if (isVisibleToUser && getActivity() != null)
                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            mRootview = inflater.inflate(R.layout.fragment_my_report, container, false);
            // Lets this page add its refresh and share items through onCreateOptionsMenu.
            setHasOptionsMenu(true);

            // A freshly created view reads the logged-in user's report from the stored copy again
            // instead of the server.
            mDoUpdate = false;

            mPicture = (CircleImageView) mRootview.findViewById(R.id.report_image);
            mName = (TextView) mRootview.findViewById(R.id.report_name);
            mPosition = (TextView) mRootview.findViewById(R.id.report_position);
            mGameFigure = (TextView) mRootview.findViewById(R.id.report_avg_figure);
            mTrainingAttendance = (TextView) mRootview.findViewById(R.id.report_trainingattendance);
            mPointsScored = (TextView) mRootview.findViewById(R.id.report_points_scored);
            mAddress = (TextView) mRootview.findViewById(R.id.report_address);
            mCellphone = (TextView) mRootview.findViewById(R.id.report_cellphone);
            mPhone = (TextView) mRootview.findViewById(R.id.report_phone);

            mImageAddress = (ImageView) mRootview.findViewById(R.id.imageview_report_address);
            mImageCellphone = (ImageView) mRootview.findViewById(R.id.imageview_report_cellphone);
            mImagePhone = (ImageView) mRootview.findViewById(R.id.imageview_report_phone);

            mProgressView = mRootview.findViewById(R.id.myReport_progress);
            mMyReportFormView = mRootview.findViewById(R.id.myreport_form);
            mLinearListView = (LinearLayout) mRootview.findViewById(R.id.linear_listview);

            view = (LinearLayout) mRootview.findViewById(R.id.my_report);

            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_url);

            // Both tasks start together and fill separate parts of the page. They share mPersonID
            // but do not wait for each other.
            new getPersonData().execute();
            new getSeasonsOverview().execute();

            return mRootview;
        }


        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.my_report, menu);
        }


        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            // Refresh forces getPersonData to read from the server, and for the logged-in user
            // that also replaces the stored copy. The flag stays set until the view is recreated,
            // so later loads of this page also go to the server.
            if (id == R.id.action_refreshreport) {
                mDoUpdate = true;
                new getPersonData().execute();
                new getSeasonsOverview().execute();
            }

            // Share renders the window through its drawing cache, writes it as a full-quality JPEG
            // file named with the current millisecond timestamp under external storage, inserts
            // the same bitmap into the media store, and offers the file through a chooser.
            if (id == R.id.action_share) {
                Intent share = new Intent();

                share.setAction(Intent.ACTION_SEND);
                share.setType("image/*");

                // getRootView reaches the window's top view, so the capture includes the action
                // bar and everything drawn around this page.
                View v = view.getRootView();
                v.setDrawingCacheEnabled(true);
                Bitmap b = v.getDrawingCache();
                String extr = Environment.getExternalStorageDirectory().toString();
                File imageFile;
                String ts = String.valueOf(Calendar.getInstance().getTimeInMillis());
                imageFile = new File(extr, "2131558424-" + ts + ".jpg");

                FileOutputStream fos = null;
                // Any exception from writing, inserting or opening the chooser is only printed.
                // The finally block closes the stream again in case writing failed before the
                // inner close.
                try {
                    try {
                        fos = new FileOutputStream(imageFile);
                        b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), b, "Screen", "screen");

                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                        startActivity(Intent.createChooser(share, getString(R.string.app_name)));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Every item, including the two handled above, falls through to super, so the return
            // value is whatever the base class gives.
            return super.onOptionsItemSelected(item);
        }


        /**
         * Shows the progress UI and hides the report form.
         */
        public void showProgress(final boolean show) {
            // Calls must come in pairs. With two overlapping loads, the first true shows the
            // spinner and the second only raises the count to 2. The first false then lowers it to
            // 1 and returns, and only the second false, reaching 0, shows the form again.
            if (show) {
                mRunningThreads++;
                if (mRunningThreads > 1)
                    return;
            } else {
                mRunningThreads--;
                if (mRunningThreads > 0)
                    return;
            }

            // From API 13 the two views cross-fade over the system's short animation time.
            // Visibility is set before each fade and again in onAnimationEnd, so each view ends
            // GONE or VISIBLE to match show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

                mMyReportFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                mMyReportFormView.animate().setDuration(shortAnimTime).alpha(
                        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mMyReportFormView.setVisibility(show ? View.GONE : View.VISIBLE);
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
                // Older platform versions switch visibility at once, without animation.
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                mMyReportFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }

        public interface IShowedFragment {
            void onShowedFragment();
        }


        /**
         * Represents an asynchronous task used to load the player report, stored locally or from the server
         */
        class getPersonData extends AsyncTask<String, Void, msoPlayerReport> {

            public getPersonData() {
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Registers this task with the progress counter, and onPostExecute releases it.
                showProgress(true);
            }

            @Override
            protected msoPlayerReport doInBackground(String... arg0) {
                // The logged-in user's report is read from local storage unless a refresh was
                // asked for, so the first show makes no network call.
                if (mLoggedInUserReport && !mDoUpdate) {
                    msoPlayerReport player = new msoPlayerReport();
                    player.getLoggedInUser(mContext);
                    return player;
                }

                Map<String, Object> params = new LinkedHashMap<>();
                params.put("id", String.valueOf(mPersonID));

                // If the client reports an error string when it is created, the task ends with
                // null and the summary views stay unfilled.
                JSONHttpClient jsonHttpClient = new JSONHttpClient(mContext);
                if (jsonHttpClient.getErrorString().length() != 0)
                    return null;

                String response = jsonHttpClient.Get(ServiceUrl.GETPLAYERREPORT, params);

                // An empty response also yields null. Only the logged-in user's report is stored
                // locally, and the next load without refresh reads that copy.
                if (response.length() > 0) {
                    Gson gson = new GsonBuilder().create();
                    msoPlayerReport person = gson.fromJson(response, msoPlayerReport.class);

                    if (mLoggedInUserReport)
                        person.storeLocal(mContext);

                    return person;
                }

                return null;
            }


            @Override
            protected void onPostExecute(final msoPlayerReport person) {
                // The screen was left while this ran, so there is nothing to show it on.
                if (getActivity() == null) return;
                // Releases the progress counter before the views are filled, and it does so
                // whether or not the result is null.
                showProgress(false);
                getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (person != null) {
                                                        // The picture arrives as Base64. Any exception while
                                                        // decoding, or bytes that are no image, fall back to
                                                        // the gray placeholder.
                                                        if ((person.pic != null) && (person.pic.length() > 0)) {
                                                            try {
                                                                byte[] decodedString = Base64.decode(person.pic, Base64.DEFAULT);
                                                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                                                if (decodedByte == null) {
                                                                    mPicture.setImageResource(R.drawable.ic_john_doe_gray);
                                                                } else {
                                                                    mPicture.setImageBitmap(decodedByte);
                                                                }
                                                            } catch (Exception ex) {
                                                                mPicture.setImageResource(R.drawable.ic_john_doe_gray);
                                                            }
                                                        } else
                                                            mPicture.setImageResource(R.drawable.ic_john_doe_gray);

                                                        mName.setText(person.name);
                                                        mPosition.setText(person.position);
                                                        // avgGameFigure and avgTrainingAttendance must be
                                                        // non-null here. Attendance is rounded to a whole
                                                        // percent, so 87.6 becomes "88%".
                                                        mGameFigure.setText(person.avgGameFigure.toString());
                                                        mGameFigure.setBackgroundResource(myUtils.getBackgroundDrawableFigure(person.avgGameFigure));
                                                        mTrainingAttendance.setText(String.valueOf(Math.round(person.avgTrainingAttendance.floatValue())) + "%");
                                                        mTrainingAttendance.setBackgroundResource(myUtils.getBackgroundColorPercentage(person.avgTrainingAttendance));
                                                        mPointsScored.setText(String.valueOf(person.points));

                                                        // With a landline number, it goes in mPhone and the
                                                        // mobile goes in mCellphone. Without one, the mobile
                                                        // moves into mPhone and mCellphone is blanked, which
                                                        // hides that row further down.
                                                        String phone = person.phone == null ? "" : person.phone;
                                                        if (0 < phone.length()) {
                                                            mPhone.setText(phone);
                                                            mCellphone.setText(person.cellPhone);
                                                        } else {
                                                            mPhone.setText(person.cellPhone);
                                                            mCellphone.setText("");
                                                        }

                                                        // Address and place are joined with a comma only
                                                        // when both are present: "Main St 1" with "Town"
                                                        // gives "Main St 1, Town", and an empty address
                                                        // gives just "Town".
                                                        String address = person.address == null ? "" : person.address;
                                                        String place = person.place == null ? "" : person.place;
                                                        if (0 < place.length()) {
                                                            if (0 < address.length())
                                                                address += ", ";
                                                            address += place;
                                                        }
                                                        mAddress.setText(address);

                                                        // The click handler reads the text that is shown, so
                                                        // the map search always uses the joined address the
                                                        // user sees.
                                                        if (0 < address.length()) {
                                                            mAddress.setVisibility(View.VISIBLE);
                                                            mAddress.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The displayed address text is encoded into a geo
                                                                    // search query.
                                                                    Uri LocationMap = Uri.parse("geo:0,0?q=" + Uri.encode(mAddress.getText().toString()));
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW, LocationMap);
                                                                    // If no activity handles the intent with
                                                                    // FLAG_ACTIVITY_CLEAR_TOP, a plain intent for the
                                                                    // same geo URI is tried once more before the toast
                                                                    // appears.
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    try {
                                                                        startActivity(intent);
                                                                    } catch (ActivityNotFoundException innerEx) {
                                                                        try {
                                                                            Intent in = new Intent(Intent.ACTION_VIEW, LocationMap);
                                                                            startActivity(in);
                                                                        } catch (ActivityNotFoundException anfe) { //Alert
                                                                            Toast.makeText(getActivity(),  //Context
                                                                                    "Please install a maps application", //Message
                                                                                    Toast.LENGTH_LONG).show(); //Duration
                                                                        }
                                                                    }

                                                                }
                                                            });
                                                        }
                                                        // The check reads the text actually placed in
                                                        // mPhone, so a mobile number moved there above also
                                                        // gets the dial handler. ACTION_DIAL only opens the
                                                        // dialer with the number filled in.
                                                        if (0 < mPhone.getText().length()) {
                                                            mPhone.setVisibility(View.VISIBLE);
                                                            mPhone.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    try {
                                                                        Intent call = new Intent(Intent.ACTION_DIAL);
                                                                        call.setData(Uri.parse("tel:" + mPhone.getText()));
                                                                        MyReport.this.startActivity(call);
                                                                    } catch (Exception ex) {
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        // This handler dials person.cellPhone directly. That
                                                        // matches the shown text, because mCellphone is
                                                        // non-empty only when it holds that number.
                                                        if (0 < mCellphone.getText().length()) {
                                                            mCellphone.setVisibility(View.VISIBLE);
                                                            mCellphone.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    try {
                                                                        Intent call = new Intent(Intent.ACTION_DIAL);
                                                                        call.setData(Uri.parse("tel:" + person.cellPhone));
                                                                        MyReport.this.startActivity(call);
                                                                    } catch (Exception ex) {

                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // INVISIBLE keeps the row's space in the layout
                                                            // while hiding both the text and its icon.
                                                            mCellphone.setVisibility(View.INVISIBLE);
                                                            mImageCellphone.setVisibility(View.INVISIBLE);
                                                        }
                                                    }
                                                }
                                            }
                );
            }
        }


        /**
         * Represents an asynchronous task used to load the season team reports of the person
         */
        class getSeasonsOverview extends AsyncTask<String, Void, msoSeasonTeamReport[]> {

            public getSeasonsOverview() {
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected msoSeasonTeamReport[] doInBackground(String... arg0) {

                Map<String, Object> params = new LinkedHashMap<>();
                // Uses the same person id as getPersonData, but under the parameter name personID.
                params.put("personID", String.valueOf(mPersonID));

                JSONHttpClient jsonHttpClient = new JSONHttpClient(mContext);
                if (jsonHttpClient.getErrorString().length() != 0)
                    return null;

                String response = jsonHttpClient.Get(ServiceUrl.GETSEASONTEAMREPORTS, params);
                msoSeasonTeamReport[] sList = null;

                // Client errors and empty responses give null, and onPostExecute then leaves any
                // rows from an earlier load in place.
                if (response.length() > 0) {
                    Gson gson = new GsonBuilder().create();
                    sList = gson.fromJson(response, msoSeasonTeamReport[].class);
                }

                return sList;
            }


            @Override
            protected void onPostExecute(final msoSeasonTeamReport[] seasonList) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (seasonList != null) {
                                                        // a refresh replaces the rows
                                                        mLinearListView.removeAllViews();
                                                        // One row is inflated per season, and rows are added
                                                        // in the order the response lists them.
                                                        for (int i = 0; i < seasonList.length; i++) {
                                                            // Inflating with a null parent drops the layout
                                                            // parameters declared on the row's root element.
                                                            View seasonRow = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sportrapport_seasonrow, null);

                                                            TextView seasonname = (TextView) seasonRow.findViewById(R.id.report_season_name);
                                                            TextView teamname = (TextView) seasonRow.findViewById(R.id.report_season_team);
                                                            TextView figure = (TextView) seasonRow.findViewById(R.id.report_season_gamefigure);
                                                            TextView trainingattendance = (TextView) seasonRow.findViewById(R.id.report_season_trainingattendance);
                                                            TextView position = (TextView) seasonRow.findViewById(R.id.report_season_position);
                                                            TextView pointsscored = (TextView) seasonRow.findViewById(R.id.report_season_points_scored);

                                                            seasonname.setText(seasonList[i].season);
                                                            teamname.setText(seasonList[i].seasonTeam);
                                                            position.setText(seasonList[i].position);
                                                            // A missing figure or attendance throws inside its
                                                            // own try and only hides that cell, so one
                                                            // incomplete season does not stop the rows after it.
                                                            try {
                                                                figure.setText(seasonList[i].figure.toString());
                                                                figure.setBackgroundResource(myUtils.getBackgroundDrawableFigure(seasonList[i].figure));
                                                                figure.setVisibility(View.VISIBLE);
                                                            } catch (Exception e) {
                                                                figure.setVisibility(View.INVISIBLE);
                                                            }
                                                            try {
                                                                trainingattendance.setText(String.valueOf(Math.round(seasonList[i].trainingAttendance.floatValue())) + "%");
                                                                trainingattendance.setBackgroundResource(myUtils.getBackgroundColorPercentage(seasonList[i].trainingAttendance));
                                                                trainingattendance.setVisibility(View.VISIBLE);
                                                            } catch (Exception e) {
                                                                trainingattendance.setVisibility(View.INVISIBLE);
                                                            }
                                                            pointsscored.setText(String.valueOf(seasonList[i].points));

                                                            mLinearListView.addView(seasonRow);
                                                        }
                                                    }
                                                }
                                            }
                );
            }
        }
    }
}
