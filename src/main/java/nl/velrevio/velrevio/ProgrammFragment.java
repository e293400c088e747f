/*
 * Shows the program as a list that is always filled from a copy of the server reply cached under
 * the account property "MyProgramm". On view creation it either downloads fresh data with
 * getProgramm or goes straight to getLocalProgramm when no refresh is due and a cached copy
 * exists. A successful download stores the reply, records the refresh date and then calls
 * getLocalData, so both paths end in the same parse-and-display step. Swipe-to-refresh runs the
 * download again and is enabled only while the first row is on screen. List taps are passed to the
 * hosting activity, and the share menu item saves a screenshot and offers it through a chooser.
 */
package nl.velrevio.velrevio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * This fragment shows the program
 *
 */
public class ProgrammFragment extends Fragment {
    private View mRootView;
    private ListView mList;
    /**
     * Busy indicator for both tasks: each turns it on in onPreExecute and off in onPostExecute,
     * and a successful download turns it on again through getLocalProgramm.
     */
    private SwipeRefreshLayout mSwipeView;

    // the current activity implements this listener; it is called
    // when an item in the listview is clicked
    private MyAdapter.AdapterCallback mAdapterCallback;

    /**
     * Layout found in onCreateView; only the share action uses it, to reach its window's root
     * view.
     */
    private LinearLayout view;
    /**
     * Activity captured in onCreate; doInBackground of both tasks reads and writes account
     * properties through it.
     */
    private Context mContext;

    public static ProgrammFragment newInstance() {
        return new ProgrammFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // first connect the listener to the calling class
        try {
            // If the hosting activity does not implement the callback, creation fails at once with
            // a message naming the required interface.
            mAdapterCallback = (MyAdapter.AdapterCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
        // Without this call onCreateOptionsMenu is never invoked and the share item does not
        // appear.
        setHasOptionsMenu(true);
    }

    /**
     * Sends the same request as getProgramm, but on the calling thread and without storing the
     * reply. Only failures produce output, as a toast with the client's error text; a
     * login-required state leads to no action.
     */
    public void test(){
        String requestURL = ServiceUrl.PROGRAMM;
        LinkedHashMap<String, Object> requestParams = new LinkedHashMap();

        JSONHttpClient jsonHttpClient = new JSONHttpClient(getActivity());
        if (jsonHttpClient.getErrorString().length() == 0) {
            String returnValue = jsonHttpClient.Get(requestURL, requestParams);

            if (returnValue.length() > 0) {
            } else {
                String errorString = jsonHttpClient.getErrorString();

                Toast.makeText(getActivity().getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
            }
        } else if (jsonHttpClient.isLoginRequired()) {
        } else {
            String errorString = jsonHttpClient.getErrorString();

            Toast.makeText(getActivity().getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_programm, container, false);

        mList = (ListView) mRootView.findViewById(R.id.listviewprogramm);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Reports action 4 to the activity with the clicked row position as the id;
                    // the row id argument l is not passed on.
                    mAdapterCallback.onMethodCallback(4, i);
                } catch (ClassCastException e) {
                }
            }
        });

        mSwipeView = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe);
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh of program
                getProgramm obj = new getProgramm();
                obj.execute();
            }
        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0 only while the first row is at least partly visible, so a
                // downward drag anywhere lower in the list scrolls the list instead of starting a
                // reload.
                if (firstVisibleItem == 0)
                    mSwipeView.setEnabled(true);
                else
                    mSwipeView.setEnabled(false);
            }
        });

        // Downloads when Account reports a refresh is due or when nothing is cached under
        // MyProgramm; only a cached copy with no refresh due is shown without a network call.
        if (Account.programmNeedsToRefresh(getActivity())) {
            getProgramm obj = new getProgramm();
            obj.execute();
        } else {
            if (Account.getProperty(getActivity(), "MyProgramm").length() > 0)
                getLocalData();
            else {
                getProgramm obj = new getProgramm();
                obj.execute();
            }
        }

        view = (LinearLayout) mRootView.findViewById(R.id.programm);

        // Return the View to be displayed.
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share flow: capture the screen, write it as a JPEG file, register it in the media store,
        // then open a chooser with the file attached.
        if(item.getItemId() == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/*");

            View rootView = view.getRootView();
            // The drawing cache of the window's root view holds the whole visible screen, not just
            // the list.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bmp = rootView.getDrawingCache();
            String root = Environment.getExternalStorageDirectory().toString();
            // The millisecond timestamp in the file name keeps successive shares from overwriting
            // one another.
            String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
            File imageFile = new File(root, "2131558424-" + timeStamp + ".jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG setting.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // Also adds the bitmap to the device media store as a separate image; the share
                // intent itself points at the file just written.
                MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bmp, "Screen", "screen");
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));

                startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                }
            }
        }

        // The superclass result is returned for every item, share included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses and shows the cached program off the UI thread; called on the cached path in
     * onCreateView and after every successful download.
     */
    public void getLocalData() {
        getLocalProgramm obj = new getLocalProgramm();
        obj.execute();
    }

    /**
     * Downloads the program in the background. On success it stores the raw reply under MyProgramm
     * for getLocalProgramm to parse; the ReturnObject carries the outcome to onPostExecute on the
     * UI thread.
     */
    class getProgramm extends AsyncTask<String, Void, ReturnObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected ReturnObject doInBackground(String... params) {
            ReturnObject retObject = new ReturnObject();

            String requestURL = ServiceUrl.PROGRAMM;
            LinkedHashMap<String, Object> requestParams = new LinkedHashMap();

            JSONHttpClient jsonHttpClient = new JSONHttpClient(mContext);
            // A non-empty error string right after construction is treated as failure before any
            // request is sent; isLoginRequired then decides whether the user is sent to the login
            // screen.
            if (jsonHttpClient.getErrorString().length() == 0) {
                // now we can refresh the data
                String returnValue = jsonHttpClient.Get(requestURL, requestParams);

                // An empty reply counts as failure and keeps the previously cached program.
                if (returnValue.length() > 0) {
                    Account.setProperty(mContext, "MyProgramm", returnValue);

                    retObject.succeeded = true;
                } else {
                    retObject.errorMessage = jsonHttpClient.getErrorString();
                }
            } else if (jsonHttpClient.isLoginRequired()) {
                retObject.requiresLogin = true;
                retObject.errorMessage = jsonHttpClient.getErrorString();
            } else
                retObject.errorMessage = jsonHttpClient.getErrorString();

            return retObject;
        }

        @Override
        protected void onPostExecute(final ReturnObject retObject) {
            // The screen was left while this ran, so there is nothing to show it on.
            if (getActivity() == null) return;
            mSwipeView.setRefreshing(false);

            if (retObject.succeeded) {
                // The refresh date is recorded only after a successful download, and the data just
                // stored is shown.
                Account.setProgrammRefreshDate(getActivity());

                getLocalData();
            } else if (retObject.requiresLogin) {
                // Launching the login activity and provide error message
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("error_msg", retObject.errorMessage);
                startActivity(intent);
                // Finishing this activity lets the login screen replace it instead of sitting on
                // top of it.
                getActivity().finish();
            } else {
                // When the client gave an empty message, the generic no-data text is shown
                // instead.
                Toast.makeText(getActivity().getApplicationContext(),
                        ((retObject.errorMessage.length() > 0) ? retObject.errorMessage : getString(R.string.no_data_available)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Turns the cached reply into display objects in the background and installs a new adapter on
     * the list, which replaces any rows shown before.
     */
    class getLocalProgramm extends AsyncTask<String, Void, msoProgram[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected msoProgram[] doInBackground(String... params) {
            return Account.getProgrammForDisplay(mContext);
        }

        @Override
        protected void onPostExecute(final msoProgram[] programmList) {
            if (getActivity() == null) return;
            mSwipeView.setRefreshing(false);
            // onPostExecute already runs on the UI thread, where runOnUiThread runs the block
            // immediately.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgrammArrayAdapter adapter = new ProgrammArrayAdapter(getActivity(), programmList);

                    ListView myVelreVioProgramm = (ListView) getActivity().findViewById(R.id.listviewprogramm);

                    // Assign adapter to ListView
                    myVelreVioProgramm.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Listener for clicks in the list.
     */
    public interface AdapterCallback {
        /**
         * Listener for the event which is raised when something is clicked
         * @param action what action took place
         * @param id which element it concerns
         */
        public void onMethodCallback(int action, int id);
    }
}
