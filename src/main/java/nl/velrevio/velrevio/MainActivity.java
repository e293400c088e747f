/*
 * Hosts the main screen: a toolbar, a navigation drawer built from MyAdapter, and one fragment
 * container whose content onMethodCallback swaps by numeric position. Positions 0 to 3 are
 * top-level screens picked from the drawer, while 4 to 6 are detail screens opened with an item
 * index. Entering a detail screen swaps the drawer icon for an up arrow, and the toolbar's
 * navigation click maps it back to its list (4 to 1, 5 to 3, 6 to 2). mCurrentpos tracks the shown
 * position across calls and saved state, and setDrawerBack decides the slide direction and whether
 * the drawer icon returns.
 */
package nl.velrevio.velrevio;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends ActionBarActivity implements MyAdapter.AdapterCallback, TrainingPersonRemarkDialogFragment.EventListener {

    /**
     * Starts at 1 because onCreate first shows ProgrammFragment, which is also what position 1
     * loads, so selecting it again just closes the drawer.
     */
    private int mCurrentpos = 1;
    private Context mContext;

    private Toolbar toolbar;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    DrawerLayout Drawer;
    ActionBarDrawerToggle mDrawerToggle;
    MyAdapter mMyAdapter;

    /**
     * True while a navigation leaves a detail screen (4, 5 or 6) for another position, so
     * LoadFragment slides right instead of left and the drawer icon is put back.
     */
    private Boolean setDrawerBack;

    @Override
    public void onMethodCallback(int position, int itempos) {
        // Computed before the same-position check, so going from 5 to 3 gives true while
        // re-selecting 5 gives false.
        setDrawerBack = ((mCurrentpos == 4 && position != 4) || (mCurrentpos == 5 && position != 5) || (mCurrentpos == 6 && position != 6));
        //Check to see which item was being clicked and perform appropriate action
        if(mCurrentpos==position) {
            Drawer.closeDrawers();
            return;
        }
        // fragment stays null for unlisted positions, and the position < 7 test below keeps 7 and
        // up from being loaded.
        Fragment fragment=null;
        Bundle bundle=null;
        String title = Account.getProperty(mContext, "MyClubName");

        switch (position)
        {
            case 0:
                fragment = new SettingsFragment();
                title = getString(R.string.my_data);

                break;
            case 1:
                fragment = new ProgrammFragment();
                title = getString(R.string.programm);
                break;
            case 2:
                fragment = new TeamsFragment();
                title = getString(R.string.teams);
                break;
            // Players open their own report directly at item 0, flagged as the logged-in user's,
            // while other users first choose a player.
            case 3:
                if (Account.isPlayer(getApplicationContext())) {
                    bundle = new Bundle();
                    bundle.putInt("itemPos", 0);
                    bundle.putBoolean("loggedInUserReport", true);
                    fragment = new MyReportFragment();
                    fragment.setArguments(bundle);
                    title = getString(R.string.myReport);
                } else {
                    fragment = new PlayerSelectorFragment();
                    title = getString(R.string.select_player);
                }
                break;
            // Screens 4 and 6 share ProgrammItemsFragment and differ only in the itemList name,
            // and the title is blanked because the up arrow takes its place.
            case 4:
                bundle = new Bundle();
                bundle.putInt("itemPos", itempos);
                bundle.putString("itemList", ProgrammItemsFragment.ENUM_ITEMS.programm.toString());
                fragment = new ProgrammItemsFragment();
                fragment.setArguments(bundle);
                setBackFromProgrammItem();
                title = "";
                break;
            case 5:
                bundle = new Bundle();
                bundle.putInt("itemPos", itempos);
                bundle.putBoolean("loggedInUserReport", false);
                fragment = new MyReportFragment();
                fragment.setArguments(bundle);
                setBackFromProgrammItem();
                title = "";
                break;
            case 6:
                bundle = new Bundle();
                bundle.putInt("itemPos", itempos);
                bundle.putString("itemList", ProgrammItemsFragment.ENUM_ITEMS.games.toString());
                fragment = new ProgrammItemsFragment();
                fragment.setArguments(bundle);
                setBackFromProgrammItem();
                title = "";
                break;
            default:
                break;
        }
        // mCurrentpos is updated before loading so later back taps and saved state see the new
        // screen.
        if (position < 7) {
            mCurrentpos = position;
            LoadFragment(fragment);
            getSupportActionBar().setTitle(title);
            if (setDrawerBack){
                setDrawerBack();
            } else {Drawer.closeDrawers();}
        }
    }

    /**
     * Replaces the fragment in R.id.container without adding a back-stack entry, so the system
     * back key does not return to the previous fragment.
     */
    private void LoadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (setDrawerBack) {
            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }

        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before any LoadFragment call, since unboxing a null Boolean throws
        // NullPointerException.
        setDrawerBack = false;

        mContext = getApplicationContext();
        // setToolbar has to run before setNavigationDrawer, which hands the toolbar to the drawer
        // toggle.
        setToolbar();
        setNavigator();
        setNavigationDrawer();

        // Only on a fresh start, because after recreation the fragment manager restores the shown
        // fragment and onRestoreInstanceState restores mCurrentpos.
        if (savedInstanceState == null) {
            if (Account.LoginRequired(mContext)) {
                goToLoginScreen();
            } else {
                LoadFragment(new ProgrammFragment());
            }
        }
    }

    private void setDrawerBack() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        Drawer.closeDrawers();
    }

    /**
     * With the drawer indicator disabled, a tap on the toolbar navigation icon goes to the
     * listener set in setNavigationDrawer instead of opening the drawer.
     */
    private void setBackFromProgrammItem() {
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.programm));
    }

    private void setNavigator() {

        String reports = getString(R.string.myReport);

        // Non-players see a general reports label, matching the player selector that position 3
        // opens for them.
        Boolean player = Account.isPlayer(mContext);
        if (!player) {
            reports = getString(R.string.sport_reports);
        }

        // Adapter position n shows TITLES[n-1] because position 0 is the header, and this array
        // must not be longer than MyAdapter's three icons.
        String TITLES[] = {getString(R.string.programm), getString(R.string.games), reports};

        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setHasFixedSize(true);
        DividerItemDecoration dItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dItemDecoration);

        mMyAdapter = new MyAdapter(this, TITLES);
        mRecyclerView.setAdapter(mMyAdapter);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    private void setNavigationDrawer() {
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);

        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                supportInvalidateOptionsMenu();
            }
        };

        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps each detail screen back to its list with -1 as no item; from any other
                // position the tap does nothing.
                if (mCurrentpos== 4) {
                    onMethodCallback(1, -1);
                } else if (mCurrentpos == 5) {
                    onMethodCallback(3, -1);
                } else if (mCurrentpos == 6) {
                    onMethodCallback(2, -1);
                }
            }
        });

        Drawer.setDrawerListener(mDrawerToggle);

        mDrawerToggle.syncState();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void goToLoginScreen() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPositionTypes();
    }

    /**
     * Runs on every resume, but only non-players start the pull service, and only when Account
     * reports the position type list as needing a refresh.
     */
    private void getPositionTypes() {
        if (!Account.isPlayer(this)) {
            if (Account.positionTypeListNeedsToRefresh(this)) {
                Intent intent = new Intent(this, PositionsPullService.class);
                startService(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_logout:
                // No return follows, so after logout the item still passes through the toggle and
                // super handling below.
                Account.clearProperties(mContext);
                goToLoginScreen();
                break;
        }


        // The toggle only handles home taps while it shows the drawer icon; in up-arrow mode the
        // navigation listener handles them.
        if (mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("CURRENT_POS", mCurrentpos);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentpos = savedInstanceState.getInt("CURRENT_POS");
        // Only detail positions need the up-arrow toolbar rebuilt after recreation.
        if  ((mCurrentpos == 4) || (mCurrentpos == 5) || (mCurrentpos == 6)) {
            setBackFromProgrammItem();
        }
    }

    private void goToLogin(String error_msg) {
        Intent login = new Intent(mContext, LoginActivity.class);
        login.putExtra("error_msg", error_msg);
        startActivity(login);
        finish();
    }

    @Override
    public void onTrainingPersonRemarkDialogDismissed(int itemPos, String remark) {

    }
}
