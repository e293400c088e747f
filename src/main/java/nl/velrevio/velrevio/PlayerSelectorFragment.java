/*
 * Shows a list of persons the user can pick from, filled from a locally cached list, and lets the
 * user refresh that list from the server by either a free-text filter in the action bar or a
 * season spinner plus a team spinner. Preferences stored through Account carry the cached lists,
 * the chosen filter mode and the last season and team IDs between visits. onCreateOptionsMenu
 * binds the menu's action views, then fills the spinners from cache or fetches both lists from the
 * server, and shows the cached person list. Pull-to-refresh and the search action both go through
 * getCloudData to getPersons, which stores the response and then reloads the list from cache
 * through getLocalPersonList. Tapping a row forwards its position to the hosting activity.
 */
package nl.velrevio.velrevio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The hosting activity must implement MyAdapter.AdapterCallback and be an ActionBarActivity,
 * because onCreate and onCreateView cast getActivity() to both.
 */
public class PlayerSelectorFragment extends Fragment {
    /**
     * The host activity, set in onCreate; it receives every row tap from the list.
     */
    private MyAdapter.AdapterCallback mAdapterCallback;
    private View mRootview;
    private Menu mMenu;
    private Context mContext;
    private MenuItem mSearchSwitcher;
    private MenuItem mSpinnerItemSeasons;
    private MenuItem mSpinnerItemTeams;
    private MenuItem mTextViewItemSearch;
    private SwipeRefreshLayout mSwipeView;
    /**
     * Taken from the search menu item's action view in onCreateOptionsMenu, so it stays null until
     * the menu is built, or for good if that view is not an EditText.
     */
    private EditText mTextFilter;
    private ImageButton mButtonSearch;
    /**
     * Both spinners are set only in onCreateOptionsMenu, and only when the menu item's action view
     * is a Spinner.
     */
    private Spinner mSeasonSpinner = null;
    private Spinner mTeamSpinner = null;
    View focusView = null;
    /**
     * Loaded from preferences in onCreateView, overwritten and saved by getPersons in spinner
     * mode, and used to preselect the matching spinner entry when the list is loaded.
     */
    private String mSelectedSeasonID;
    private String mSelectedTeamID;
    private String mFilter;
    private ListView mList;
    /**
     * True means season-and-team mode, false means text mode; the value is saved under
     * MyPlayerSelectorSpinners.
     */
    private boolean showSpinners = false;
    /**
     * Holds what showKeyBoard last asked for, so the keyboard is toggled only when that state
     * changes.
     */
    private boolean mKeyboardIsShown = false;

    public static PlayerSelectorFragment newInstance() {
        return new PlayerSelectorFragment();
    }
    public PlayerSelectorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the background tasks, which read and write preferences and build the HTTP
        // client with it.
        mContext = getActivity();
        // Needed for onCreateOptionsMenu to be called at all; every filter widget lives in the
        // menu.
        setHasOptionsMenu(true);
        try {
            // Fails at creation with a clear message when the host does not implement the
            // callback, instead of on the first tap.
            mAdapterCallback = ((MyAdapter.AdapterCallback) getActivity());
        }catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootview = inflater.inflate(R.layout.fragment_player_selector, container, false);
        ActionBar myActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        myActionBar.setTitle(R.string.select_player);

        // Restores the last season, team and filter mode; in text mode the keyboard is opened
        // straight away.
        mSelectedSeasonID = Account.getProperty(getActivity(), "MySelectedSeasonID");
        mSelectedTeamID = Account.getProperty(getActivity(), "MySelectedTeamID");
        showSpinners = Account.getBooleanProperty(getActivity(), "MyPlayerSelectorSpinners");
        showKeyBoard(!showSpinners);

        mList = (ListView)mRootview.findViewById(R.id.ListView_report_persons);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                try {
                    // Passes sender code 5 and the tapped row's position; the host activity
                    // decides what to do with them.
                    mAdapterCallback.onMethodCallback(5, position);
                }catch (ClassCastException e) {
                }
            }
        });

        // SwipeRefreshLayout
        mSwipeView = (SwipeRefreshLayout) mRootview.findViewById(R.id.swipe);
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-runs the server query with the current filter, the same as the search
                // action.
                getCloudData();
            }
        });

        // only allow pull-to-refresh while the list is scrolled to the top
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is the index of the first visible row. Only at 0 can a downward
                // swipe mean refresh rather than scroll back up.
                if (firstVisibleItem == 0)
                    mSwipeView.setEnabled(true);
                else
                    mSwipeView.setEnabled(false);
            }
        });

        return mRootview;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        mMenu = menu;
        // Inflation must come first so that findItem can find the items below.
        inflater.inflate(R.menu.player_selection, menu);
        mTextViewItemSearch = mMenu.findItem(R.id.menu_playerfilter);
        View mTextViewItemSearchView = MenuItemCompat.getActionView(mTextViewItemSearch);
        if(mTextViewItemSearchView instanceof EditText)
            mTextFilter = (EditText)mTextViewItemSearchView;

        mSearchSwitcher = menu.findItem(R.id.action_switchselectionfilter);

        mSpinnerItemSeasons = menu.findItem(R.id.menu_seasonspinner);
        View spinnerViewSeasons = MenuItemCompat.getActionView(mSpinnerItemSeasons);
        if (spinnerViewSeasons instanceof Spinner)
            mSeasonSpinner = (Spinner)spinnerViewSeasons;

        mSpinnerItemTeams = menu.findItem(R.id.menu_teamspinner);
        View spinnerViewTeams = MenuItemCompat.getActionView(mSpinnerItemTeams);
        if (spinnerViewTeams instanceof Spinner)
            mTeamSpinner = (Spinner)spinnerViewTeams;
        // setFilters needs the text, season, team and switcher items that were just found, so it
        // runs after all the lookups.
        setFilters();

        String data = Account.getProperty(getActivity(),"MyReportPersonList");
        // A non-empty cached person list is taken to mean the season and team lists were already
        // fetched, so the spinners are filled from cache; otherwise both lists are fetched and
        // each task fills its spinner from cache on success. In both cases the cached person list
        // is shown right away.
        if(data.length() > 0) {
            getLocalTeams();
            getLocalSeasons();
        }else {
            new getSeasonList().execute();
            new getTeamList().execute();
        }
        getLocalData();
    }

    private void setFilters() {
        // Makes only one filter UI visible: the text field in text mode, both spinners in spinner
        // mode. The switcher's title names the other mode, the one it will switch to.
        mTextViewItemSearch.setVisible(!showSpinners);
        mSpinnerItemSeasons.setVisible(showSpinners);
        mSpinnerItemTeams.setVisible(showSpinners);
        if(!showSpinners)
            mTextFilter.requestFocus();
        mSearchSwitcher.setTitle(showSpinners ? getActivity().getString(R.string.search_person_by_text) : getActivity().getString(R.string.search_by_team));
    }

    @Override
    public void onStop() {
        // The keyboard is hidden whenever the fragment stops being visible, so it does not stay
        // open over the next screen.
        super.onStop();
        showKeyBoard(false);
    }

    /**
     * Text search needs at least 4 characters; shorter input only shows a hint and refocuses the
     * field. Spinner mode fetches once both spinners hold their lists.
     */
    public void getCloudData() {
        if(!showSpinners && String.valueOf(mTextFilter.getText()).length() < 4){
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.enter_searchfilter), Toast.LENGTH_LONG);
            mTextFilter.requestFocus();
            toast.show();
        }else if(showSpinners && (mSeasonSpinner.getSelectedItem() == null || mTeamSpinner.getSelectedItem() == null)) {
            // The spinner lists have not been loaded yet, so the refresh indicator is stopped and
            // no query is sent.
            mSwipeView.setRefreshing(false);
        }else {
            new getPersons().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is checked on its own, and the base class result is returned for every item.
        int id = item.getItemId();

        if (id == R.id.action_playerselectionfilter) {
            getCloudData();
        }
        if (id == R.id.action_switchselectionfilter) {
            // The new mode is saved so the next visit opens in it; the keyboard follows the mode,
            // open for text and closed for spinners.
            showSpinners = !showSpinners;
            setFilters();

            Account.setBooleanProperty(getActivity(), "MyPlayerSelectorSpinners", showSpinners);
            showKeyBoard(!showSpinners);
        }
        if (id == R.id.action_refreshfilters) {
            // Fetches both filter lists from the server again; each task refills its spinner from
            // the new cache on success.
            new getSeasonList().execute();
            new getTeamList().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * toggleSoftInput flips the keyboard rather than setting it, so the mKeyboardIsShown check
     * keeps it from closing a keyboard that is already open. Hiding uses the text field's window
     * token. Any exception skips the flag update, so the tracked state stays as it was.
     */
    private void showKeyBoard(boolean show) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            if (show) {
                if (!mKeyboardIsShown) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            } else {
                if (mKeyboardIsShown) {
                    imm.hideSoftInputFromWindow(mTextFilter.getWindowToken(), 0);
                }
            }
            mKeyboardIsShown = show;
        } catch (Exception ex) {
        }
    }

    /**
     * Queries the server for persons by either season and team IDs or the filter text, depending
     * on the mode. On success the raw response replaces the cached list under MyReportPersonList,
     * and onPostExecute reloads the view from that cache.
     */
    class getPersons extends AsyncTask<String,Void,ReturnObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the indicator shows before the request
            // starts.
            mSwipeView.setRefreshing(true);
        }
        @Override
        protected ReturnObject doInBackground(String... params) {
            ReturnObject returnObject = new ReturnObject();
            Map<String, Object> dataset = new LinkedHashMap<>();
            String url = "";
            if(showSpinners) {
                msoOption mySeason = (msoOption) mSeasonSpinner.getSelectedItem();
                mSelectedSeasonID = String.valueOf(mySeason.id);
                msoOption myTeam = (msoOption) mTeamSpinner.getSelectedItem();
                mSelectedTeamID = String.valueOf(myTeam.id);

                // Saved so that the next time the spinners are loaded, the same season and team
                // are preselected.
                Account.setProperty(mContext, "MySelectedSeasonID", mSelectedSeasonID);
                Account.setProperty(mContext, "MySelectedTeamID", mSelectedTeamID);

                url=ServiceUrl.GETPLAYERSBYSEASONTEAM;
                dataset.put("seasonID", mSelectedSeasonID);
                dataset.put("teamID", mSelectedTeamID);
            } else {
                url = ServiceUrl.GETPLAYERSBYFILTER;
                dataset.put("filter", String.valueOf(mTextFilter.getText()));
            }
            JSONHttpClient jsonHttpClient = new JSONHttpClient(mContext);
            // A non-empty error string right after construction means the client is already
            // reporting a problem, so no request is sent.
            String errorString = jsonHttpClient.getErrorString();
            if(errorString.length()==0) {
                String model = jsonHttpClient.Get(url, dataset);
                // An empty response counts as failure, and the client's error string is read again
                // after the call for the message.
                if (model.length() > 0) {
                    Account.setProperty(mContext, "MyReportPersonList", model);
                    returnObject.succeeded = true;
                } else {
                    returnObject.errorMessage = jsonHttpClient.getErrorString();
                }
            } else {
                // The login-required case keeps the message so that onPostExecute can pass it on
                // to LoginActivity.
                if(jsonHttpClient.isLoginRequired()) {
                    returnObject.requiresLogin = true;
                    returnObject.errorMessage = errorString;
                } else {
                    returnObject.errorMessage = errorString;
                }
            }
            return returnObject;
        }

        @Override
        protected void onPostExecute(ReturnObject returnObject) {
            try {
                if (returnObject.succeeded) {
                    // The refresh indicator is left on here; getLocalPersonList turns it off after
                    // it loads the new cache.
                    getLocalData();
                } else {
                    mSwipeView.setRefreshing(false);
                    if (returnObject.requiresLogin) {
                        // The error message travels as the error_msg extra, and the host activity
                        // is finished so Back does not return to it.
                        Intent myIntent = new Intent(getActivity(), LoginActivity.class);
                        myIntent.putExtra("error_msg", returnObject.errorMessage);
                        startActivity(myIntent);
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), returnObject.errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            } catch(Exception ex) {
            }
        }
    }

    /**
     * Works like getPersons, but with no parameters: it fetches the team list, stores it under
     * MyTeamList, and on success refills the team spinner from that cache.
     */
    class getTeamList extends AsyncTask<String,Void,ReturnObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeView.setRefreshing(true);
        }
        @Override
        protected ReturnObject doInBackground(String... params) {
            ReturnObject returnObject = new ReturnObject();
            Map<String, Object> dataset = new LinkedHashMap<>();
            String url = ServiceUrl.GETTEAMS;
            JSONHttpClient jsonHttpClient = new JSONHttpClient(mContext);
            String errorString = jsonHttpClient.getErrorString();
            if(errorString.length()==0) {
                String model = jsonHttpClient.Get(url, dataset);
                if (model.length() > 0) {
                    Account.setProperty(mContext, "MyTeamList", model);
                    returnObject.succeeded = true;
                } else {
                    returnObject.errorMessage = jsonHttpClient.getErrorString();
                }
            } else {
                if(jsonHttpClient.isLoginRequired()) {
                    returnObject.requiresLogin = true;
                    returnObject.errorMessage = errorString;
                } else {
                    returnObject.errorMessage = errorString;
                }
            }
            return returnObject;
        }

        @Override
        protected void onPostExecute(ReturnObject returnObject) {
            // The screen was left while this ran, so there is nothing to show it on.
            if (getActivity() == null) return;
            mSwipeView.setRefreshing(false);
            if(returnObject.succeeded) {
                getLocalTeams();
            }else{
                if (returnObject.requiresLogin) {
                    Intent myIntent = new Intent(getActivity(), LoginActivity.class);
                    myIntent.putExtra("error_msg", returnObject.errorMessage);
                    startActivity(myIntent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), returnObject.errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same flow as getTeamList, but for the season list, which is stored under MySeasonList and
     * fills the season spinner.
     */
    class getSeasonList extends AsyncTask<String,Void,ReturnObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeView.setRefreshing(true);
        }
        @Override
        protected ReturnObject doInBackground(String... params) {
            ReturnObject returnObject = new ReturnObject();
            Map<String, Object> dataset = new LinkedHashMap<>();
            String url = ServiceUrl.GETSEASONS;
            JSONHttpClient jsonHttpClient = new JSONHttpClient(mContext);
            String errorString = jsonHttpClient.getErrorString();
            if(errorString.length()==0) {
                String model = jsonHttpClient.Get(url, dataset);
                if (model.length() > 0) {
                    Account.setProperty(mContext, "MySeasonList", model);
                    returnObject.succeeded = true;
                } else {
                    returnObject.errorMessage = jsonHttpClient.getErrorString();
                }
            } else {
                if(jsonHttpClient.isLoginRequired()) {
                    returnObject.requiresLogin = true;
                    returnObject.errorMessage = errorString;
                } else {
                    returnObject.errorMessage = errorString;
                }
            }
            return returnObject;
        }

        @Override
        protected void onPostExecute(ReturnObject returnObject) {
            if (getActivity() == null) return;
            mSwipeView.setRefreshing(false);
            if(returnObject.succeeded) {
                getLocalSeasons();
            }else{
                if (returnObject.requiresLogin) {
                    Intent myIntent = new Intent(getActivity(), LoginActivity.class);
                    myIntent.putExtra("error_msg", returnObject.errorMessage);
                    startActivity(myIntent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), returnObject.errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public interface AdapterCallback {
        void onMethodCallback(int sender, int position);
    }

    /**
     * Each helper builds a new task, because an AsyncTask instance can be executed only once.
     */
    public void getLocalData() {new getLocalPersonList().execute();}
    public void getLocalSeasons() {new getLocalSeasonList().execute();}
    public void getLocalTeams() {new getLocalTeamList().execute();}

    /**
     * Reads the cached person list off the UI thread and puts a new PersonArrayAdapter on the
     * list. A null result leaves the current adapter in place, and the refresh indicator is turned
     * off in both cases.
     */
    class getLocalPersonList extends AsyncTask<String, Void, msoPerson[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeView.setRefreshing(true);
        }
        @Override
        protected msoPerson[] doInBackground(String... params) {
            return Account.getLocalReportPersonList(mContext);
        }

        @Override
        protected void onPostExecute(final msoPerson[] table) {
            if(table != null) {
                try {
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this at
                    // once. The list is found through the activity's views by the same id as
                    // mList.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PersonArrayAdapter adapter = new PersonArrayAdapter(getActivity(), table);
                            ListView list = (ListView) getActivity().findViewById(R.id.ListView_report_persons);
                            list.setAdapter(adapter);
                        }
                    });
                }catch (Exception e) {
                }
                finally {
                    mSwipeView.setRefreshing(false);
                }
            }
            mSwipeView.setRefreshing(false);
        }
    }

    /**
     * Fills the season spinner from the cached seasons and preselects one entry. If a saved season
     * ID exists, the entry with that id is chosen; otherwise the first entry whose selected flag
     * is set. When nothing matches, the first entry is chosen.
     */
    class getLocalSeasonList extends AsyncTask<String, Void, msoOption[]> {
        @Override
        protected msoOption[] doInBackground(String... params) {
            return Account.getSeasons(mContext);
        }

        @Override
        protected void onPostExecute(final msoOption[] table) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
                    // The action bar's themed context styles the spinner to match the action bar
                    // it sits in.
                    ArrayAdapter adapter = new ArrayAdapter(actionBar.getThemedContext(), android.R.layout.simple_spinner_item, table);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSeasonSpinner.setAdapter(adapter);
                    if (mSelectedSeasonID != "") {
                        // Example: ids 11, 12 and 13 with saved "12" breaks at i = 1 and selects
                        // the second entry; saved "99" runs i up to 3, which equals the length, so
                        // it falls back to 0.
                        int i = 0;
                        for (msoOption season : table) {
                            if(String.valueOf(season.id).equals(mSelectedSeasonID))
                                break;
                            ++i;
                        }
                        // fall back to the first item when nothing matched
                        if (i == table.length)
                            i = 0;
                        mSeasonSpinner.setSelection(i);
                    } else {
                        int i = 0;
                        // Example: flags false, true, false break at i = 1; with no flag set, i
                        // ends at the length and falls back to 0.
                        for (msoOption season : table) {
                            if(season.selected)
                                break;
                            ++i;
                        }
                        // fall back to the first item when nothing matched
                        if (i == table.length)
                            i = 0;
                        mSeasonSpinner.setSelection(i);
                    }
                }
            });
        }
    }

    /**
     * Same as getLocalSeasonList, but for the team spinner, matched against mSelectedTeamID; its
     * adapter takes the activity as context.
     */
    class getLocalTeamList extends AsyncTask<String, Void, msoOption[]> {
        @Override
        protected msoOption[] doInBackground(String... params) {
            return Account.getTeams(mContext);
        }

        @Override
        protected void onPostExecute(final msoOption[] table) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The preselection below follows the same index search and fallback to 0 as
                    // the season version.
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, table);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mTeamSpinner.setAdapter(adapter);
                    if (mSelectedTeamID != "") {
                        int i = 0;
                        for (msoOption team : table) {
                            if(String.valueOf(team.id).equals(mSelectedTeamID))
                                break;
                            ++i;
                        }
                        // fall back to the first item when nothing matched
                        if (i == table.length)
                            i = 0;
                        mTeamSpinner.setSelection(i);
                    } else {
                        int i =0;
                        for (msoOption team : table) {
                            if(team.selected)
                                break;
                            ++i;
                        }
                        // fall back to the first item when nothing matched
                        if (i == table.length)
                            i = 0;
                        mTeamSpinner.setSelection(i);
                    }
                }
            });
        }
    }
}
