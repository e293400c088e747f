/*
 * Lets the user pick a season and a team from two spinners in the action bar and lists that pair's
 * games in a pull-to-refresh list. Each list is fetched by a download task that stores the raw
 * server response as an Account property. A matching local task then reads it back through Account
 * and fills the spinner or the list on the UI thread. onCreateOptionsMenu finds the spinners and
 * calls fillSpinners, which shows the cached lists or starts the downloads; a swipe or the filter
 * action calls getTeamGames, which saves the chosen IDs and fetches the games. The saved IDs are
 * read again in onCreateView and used to restore the spinner selections.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host activity must implement MyAdapter.AdapterCallback, because onCreate throws otherwise.
 */
public class TeamsFragment extends Fragment {
    private ListView mList;
    /**
     * Both spinner fields are set from the menu items' action views in onCreateOptionsMenu and are
     * null before that; getTeamGames and both local list tasks read them.
     */
    private Spinner mSeasonSpinner=null;
    private Spinner mTeamSpinner=null;
    private MenuItem mSpinnerItemSeasons;
    private MenuItem mSpinnerItemTeams;
    /**
     * The host activity, cast in onCreate; taps on list rows are forwarded to it.
     */
    private MyAdapter.AdapterCallback mAdapterCallback;
    private SwipeRefreshLayout mSwipeView;
    private View mRootView;
    private ImageButton mButtonGetGames;
    /**
     * Season and team IDs as text, saved as MySelectedSeasonID and MySelectedTeamID; they are sent
     * with the games request and used to reselect spinner entries after a reload.
     */
    private String mSelectedSeasonID;
    private String mSelectedTeamID;

    private boolean menuIsInflated = false;
    /**
     * Counts onCreateOptionsMenu calls since the last onCreateView; fillSpinners downloads only
     * from the second call on.
     */
    private int menuCreateCount=0;
    /**
     * The activity, captured in onCreate and used by the background tasks for HTTP and property
     * access instead of getActivity().
     */
    private Context mContext;

    public static TeamsFragment newInstance() {
        return new TeamsFragment();
    }

    public TeamsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        try {
            // Fails at once with a clear message if the host activity does not implement
            // AdapterCallback, since row taps are sent there.
            mAdapterCallback = ((MyAdapter.AdapterCallback)getActivity());
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
        setHasOptionsMenu(true);//indicate we have menu options to offer to activity host!
    }

    /**
     * Builds the view, restores the saved season and team IDs, and wires the row tap,
     * pull-to-refresh and scroll listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mRootView = inflater.inflate(R.layout.fragment_teams, container, false);

        //remember settings
        mSelectedSeasonID = Account.getProperty(getActivity(),"MySelectedSeasonID");
        mSelectedTeamID = Account.getProperty(getActivity(),"MySelectedTeamID");

        mList = (ListView)mRootView.findViewById(R.id.ListView_seasonteam_games);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Passes the tapped row's position to the host activity with the fixed code 6;
                    // the activity decides what to do with it.
                    mAdapterCallback.onMethodCallback(6, position);
                }catch (ClassCastException ex){
                }
            }
        });

        mSwipeView=(SwipeRefreshLayout)mRootView.findViewById(R.id.swipe);
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A pull-down refetches the games for whatever the spinners currently show, not
                // for the IDs saved earlier.
                getTeamGames();
            }
        });

        // For example, with rows 4 to 10 on screen firstVisibleItem is 4, so refresh stays off
        // until the list is scrolled back to row 0.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //give swiperefresh only control when we are on top of the screen
                if (firstVisibleItem == 0) {
                    mSwipeView.setEnabled(true);
                } else {
                    mSwipeView.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // Reset so that a newly created view starts counting menu creations again; see
        // fillSpinners.
        menuCreateCount =0;
        return mRootView;
    }//onCreateView

    /**
     * Inflates the teams menu, takes both spinners from the items' action views, sets the title
     * and only then fills the spinners, so the spinner fields are set before any list task uses
     * them.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.teams, menu);
        mSpinnerItemSeasons = menu.findItem(R.id.menu_seasonspinner);
        View seasonSpinnerView = MenuItemCompat.getActionView(mSpinnerItemSeasons);
        // The action view is kept only when it is a Spinner; otherwise the field keeps its earlier
        // value.
        if (seasonSpinnerView instanceof Spinner) {
            mSeasonSpinner = (Spinner)seasonSpinnerView;
        }

        mSpinnerItemTeams = menu.findItem(R.id.menu_teamspinner);
        View teamSpinnerView = MenuItemCompat.getActionView(mSpinnerItemTeams);
        if (teamSpinnerView instanceof Spinner) {
            mTeamSpinner = (Spinner)teamSpinnerView;
        }
        ActionBar ab=((ActionBarActivity)getActivity()).getSupportActionBar();
        ab.setTitle(R.string.team_selection);
        // For example, the first call after onCreateView makes the count 1, so fillSpinners shows
        // only cached data; a second call makes it 2 and, with nothing cached, starts the
        // downloads.
        menuCreateCount+=1;
        fillSpinners();
    }

    /**
     * Uses the cached lists when a season list has been stored before, and otherwise downloads
     * both spinner lists.
     */
    private void fillSpinners() {
        String seasonList=Account.getProperty(getActivity(),"MySeasonList");
        // A stored season list longer than five characters counts as cached: teams, seasons and
        // games are all loaded from local storage with no network call.
        if (seasonList.length()>5){
            getLocalTeams();
            getLocalSeasons();
            getLocalGames();
        }
        else {
            if (menuCreateCount>1) { // only load after the menu has been created more than once
                // Both downloads run on their own; on success each one reloads only its own
                // spinner from storage.
                new getSeasonList().execute();
                new getTeamList().execute();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The filter action fetches games for the current spinner choices; the refresh action
        // downloads both spinner lists again.
        if (id == R.id.action_teamfilter) {
            getTeamGames();
        }
        if (id == R.id.action_refreshfilters) {
            new getSeasonList().execute();
            new getTeamList().execute();
        }
        // Returns the superclass result, so the item is not reported as handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the IDs from the current spinner selections, saves them, then downloads the games for
     * that pair. While a spinner holds no items yet, or its list failed to load, nothing is asked.
     */
    public void getTeamGames(){
        // Stops the indicator that a swipe may have started, because no download will run to clear
        // it.
        if (mSeasonSpinner.getSelectedItem() == null || mTeamSpinner.getSelectedItem() == null) {
            mSwipeView.setRefreshing(false);
            return;
        }
        // The spinners hold msoOption items, so the selected item's id gives the ID sent to the
        // server.
        mSelectedSeasonID=String.valueOf(((msoOption)mSeasonSpinner.getSelectedItem()).id);
        mSelectedTeamID=String.valueOf(((msoOption)mTeamSpinner.getSelectedItem()).id);
        //store in settings
        Account.setProperty(getActivity(), "MySelectedSeasonID", mSelectedSeasonID);
        Account.setProperty(getActivity(), "MySelectedTeamID", mSelectedTeamID);
        // The download reads both fields from its background thread, so they are set before it
        // starts.
        new getGameList().execute();
    }
    public void getLocalSeasons(){
        new getLocalSeasonList().execute();
    }
    public void getLocalTeams(){
        new getLocalTeamList().execute();
    }

    public void getLocalGames(){
        new getLocalGameList().execute();
    }

    /**
     * Downloads the team list, caches the raw response as MyTeamList and then refills the team
     * spinner from that cache; getSeasonList and getGameList follow the same steps for their own
     * lists.
     */
    class getTeamList extends AsyncTask<String, Void, ReturnObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the refresh indicator; onPostExecute clears it whatever the outcome.
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected ReturnObject doInBackground(String... params) {
            ReturnObject result=new ReturnObject();
            Map<String, Object> requestParams = new LinkedHashMap<>();
            // The client can report a problem before any request through getErrorString; a
            // non-empty string means no request is made.
            JSONHttpClient jc=new JSONHttpClient(mContext);
            String preError = jc.getErrorString();
            // With an empty error string the request is sent; otherwise the error is recorded
            // along with whether a new login is needed.
            if (preError.length()==0) {
                String response = jc.Get(ServiceUrl.GETTEAMS, requestParams);
                // An empty response means the request failed and the client's error string says
                // why; only a non-empty response replaces the cached list.
                if (response.length() > 0) {// did receive a response
                    Account.setProperty(mContext, "MyTeamList", response);
                    result.succeeded=true;
                }
                else {
                    result.errorMessage = jc.getErrorString();
                }
            }
            else{
                // Login errors are flagged so that onPostExecute sends the user to the login
                // screen instead of showing a toast.
                if (jc.isLoginRequired()){
                    result.requiresLogin=true;
                    result.errorMessage = preError;
                }
                else{
                    result.errorMessage = preError;
                }
            }
            return result;
        }//doInBackground()

        @Override
        protected void onPostExecute(ReturnObject result) {
            // The screen was left while this ran, so there is nothing to show it on.
            if (getActivity() == null) return;
            // Cleared on every outcome, errors included.
            mSwipeView.setRefreshing(false);
            if (result.succeeded) {
                // Reads the newly cached list back through Account so the spinner shows the new
                // data.
                getLocalTeams();
            }
            else{
                if (result.requiresLogin){
                    // Opens the login screen with the error text as the error_msg extra and
                    // finishes the host activity, which removes it from the back stack.
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    login.putExtra("error_msg", result.errorMessage);
                    startActivity(login);
                    getActivity().finish();
                }
                else {
                    // Any other failure is shown as a long toast with the client's error text.
                    Toast.makeText(getActivity().getApplicationContext(),
                            result.errorMessage,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }//getTeamList

    /**
     * Same flow as getTeamList but for seasons, cached as MySeasonList, which is the cache
     * fillSpinners checks.
     */
    class getSeasonList extends AsyncTask<String, Void, ReturnObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected ReturnObject doInBackground(String... params) {
            ReturnObject result=new ReturnObject();

            Map<String, Object> requestParams = new LinkedHashMap<>();
            JSONHttpClient jc=new JSONHttpClient(mContext);
            String preError = jc.getErrorString();
            if (preError.length()==0) {
                String response = jc.Get(ServiceUrl.GETSEASONS, requestParams);
                if (response.length() > 0) {// did receive a response
                    Account.setProperty(mContext, "MySeasonList", response);
                    result.succeeded=true;
                }
                else {
                    result.errorMessage = jc.getErrorString();
                }
            }
            else{
                if (jc.isLoginRequired()){
                    result.requiresLogin=true;
                    result.errorMessage = preError;
                }
                else{
                    result.errorMessage = preError;
                }
            }
            return result;
        }//doInBackground()

        @Override
        protected void onPostExecute(ReturnObject result) {
            // As in getTeamList, a result that arrives after the screen is gone is dropped.
            if (getActivity() == null) return;
            mSwipeView.setRefreshing(false);
            if (result.succeeded) {
                getLocalSeasons();
            }
            else{
                if (result.requiresLogin){
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    login.putExtra("error_msg", result.errorMessage);
                    startActivity(login);
                    getActivity().finish();
                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            result.errorMessage,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }//getSeasonList

    /**
     * Downloads the games for the selected season and team, caches them as MyGameList, then shows
     * them through getLocalGameList.
     */
    class getGameList extends AsyncTask<String, Void, ReturnObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected ReturnObject doInBackground(String... params) {
            ReturnObject result=new ReturnObject();
            Map<String, Object> requestParams = new LinkedHashMap<>();
            // The two IDs set by getTeamGames are sent as seasonID and teamID, and the map keeps
            // them in this order.
            requestParams.put("seasonID",mSelectedSeasonID);
            requestParams.put("teamID",mSelectedTeamID);
            JSONHttpClient jc=new JSONHttpClient(mContext);
            String preError = jc.getErrorString();
            if (preError.length()==0) {
                String response = jc.Get(ServiceUrl.GETSMALLGAMES, requestParams);
                if (response.length() > 0) {// did receive a response
                    Account.setProperty(mContext, "MyGameList", response);
                    result.succeeded=true;
                }
                else {
                    result.errorMessage = jc.getErrorString();
                }
            }
            else{
                if (jc.isLoginRequired()){
                    result.requiresLogin=true;
                    result.errorMessage = preError;
                }
                else{
                    result.errorMessage = preError;
                }
            }
            return result;
        }//doInBackground()

        @Override
        protected void onPostExecute(ReturnObject result) {
            if (getActivity() == null) return;
            mSwipeView.setRefreshing(false);
            if (result.succeeded) {
                getLocalGames();
            }
            else{
                if (result.requiresLogin){
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    login.putExtra("error_msg", result.errorMessage);
                    startActivity(login);
                    getActivity().finish();
                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            result.errorMessage,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }//getGamelist


    /**
     * Reads the cached games through Account in the background and puts them into the games list;
     * a null result leaves the current list as it is.
     */
    class getLocalGameList extends AsyncTask<String, Void, msoSmallGame[]> {
        @Override
        protected msoSmallGame[] doInBackground(String... params) {
            return Account.getGameForDisplay(mContext);
        }

        @Override
        protected void onPostExecute(final msoSmallGame[] gameList) {
            if (getActivity() == null) return;
            if (gameList != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        GameArrayAdapter ad = new GameArrayAdapter(getActivity(), gameList);
                        // The list is looked up by ID through the activity's views, not through
                        // the mList field.
                        ListView list = (ListView)getActivity().findViewById(R.id.ListView_seasonteam_games);
                        list.setAdapter(ad);
                    }
                });
            }
        }
    }

    /**
     * Reads the cached teams, fills the team spinner, then selects the remembered team or else the
     * option flagged as selected.
     */
    class getLocalTeamList extends AsyncTask<String, Void, msoOption[]> {
        @Override
        protected msoOption[] doInBackground(String... params) {
            return Account.getTeams(mContext);
        }

        @Override
        protected void onPostExecute(final msoOption[] teamList) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ArrayAdapter<msoOption> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, teamList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mTeamSpinner.setAdapter(adapter);
                    int i = 0;
                    int selectedIndex = 0;
                    // A remembered ID is compared with each option's id as text, and if none
                    // matches the index stays 0, so the first team is shown. For example, with ids
                    // 3, 7 and 9 and a saved "7", the index becomes 1.
                    if (mSelectedTeamID != ""){
                        for (msoOption t : teamList) {
                            if (String.valueOf(t.id).equals(mSelectedTeamID)) {
                                selectedIndex = i;
                                break;
                            }
                            i++;
                        }
                        mTeamSpinner.setSelection(selectedIndex);
                    }//team was selected
                    else {
                        // With no remembered ID, the first option whose selected flag is true is
                        // picked, or the first option if none is flagged.
                        for (msoOption t : teamList) {
                            if (t.selected) {
                                selectedIndex = i;
                                break;
                            }
                            i++;
                        }
                        mTeamSpinner.setSelection(selectedIndex);//default selected team
                    }

                }
            });
        }
    }//async getLocalTeamList

    /**
     * Same as getLocalTeamList, but for the season spinner and the remembered season ID.
     */
    class getLocalSeasonList extends AsyncTask<String, Void, msoOption[]> {
        @Override
        protected msoOption[] doInBackground(String... params) {
            return Account.getSeasons(mContext);
        }

        @Override
        protected void onPostExecute(final msoOption[] seasonList) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ActionBar ab=((ActionBarActivity)getActivity()).getSupportActionBar();
                    // The adapter uses the action bar's themed context so that its items match the
                    // styling of the action bar that holds this spinner.
                    ArrayAdapter<msoOption> adapter = new ArrayAdapter<>(ab.getThemedContext(),
                            android.R.layout.simple_spinner_item,
                            seasonList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSeasonSpinner.setAdapter(adapter);
                    int i = 0;
                    int selectedIndex=0;
                    // Same matching as for teams: the first option whose id as text equals the
                    // saved ID, or else index 0.
                    if (mSelectedSeasonID!=""){
                        for(msoOption s: seasonList)
                        {
                            if (String.valueOf(s.id).equals(mSelectedSeasonID)) {
                                selectedIndex = i;
                                break;
                            }
                            i++;
                        }
                        mSeasonSpinner.setSelection(selectedIndex);
                    } //season was selected
                    else{
                        for(msoOption s: seasonList)
                        {
                            if (s.selected) {
                                selectedIndex = i;
                                break;
                            }
                            i++;
                        }
                        mSeasonSpinner.setSelection(selectedIndex);//default selected season
                    }

                }
            });
        }
    }//async getLocalSeasonList
}
