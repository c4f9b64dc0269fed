/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one container that holds a
 * single page fragment at a time. Drawer taps arrive in onDrawerItemSelected, which maps each
 * position to an open method. Each open method records the page in selectedFragment, adjusts the
 * toolbar icons and menu items, and replaces the container contents. Search, calendar picks and
 * back presses then branch on selectedFragment and currentPage. On creation the device registers
 * for push messages, and each resume with a network stores the server date, store link and update
 * flag in SharedPrefs, which the calendar reads for its date bounds.
 */
package com.bellaro.mediapunjab.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.fragments.AdsFragment_V2;
import com.bellaro.mediapunjab.fragments.BirthdayFragment;
import com.bellaro.mediapunjab.fragments.ContactUsFragment;
import com.bellaro.mediapunjab.fragments.FragmentDrawer;
import com.bellaro.mediapunjab.fragments.FragmentPictures;
import com.bellaro.mediapunjab.fragments.FragmentStaff;
import com.bellaro.mediapunjab.fragments.HomeFragment;
import com.bellaro.mediapunjab.fragments.InviteFragment;
import com.bellaro.mediapunjab.fragments.MatrimonialFragment;
import com.bellaro.mediapunjab.fragments.NameChangeFragment;
import com.bellaro.mediapunjab.fragments.NewsFragment;
import com.bellaro.mediapunjab.fragments.OfflineNewsFragment;
import com.bellaro.mediapunjab.fragments.WritersCompositions;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.utils.SharedPrefs;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p/>
 * Base activity of app having navigation drawer containing pages / options
 * handling options on drawer, representing them on base 'container_body' view on activity.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, View.OnClickListener {


    private Toolbar mToolbar;
    ImageView imgv_right1, imgv_right2, imgv_home;
    TextView txtv_homeText;
    AutoCompleteTextView autotext_search;
    /**
     * Toggled by the search menu item to track whether the search field is showing.
     */
    boolean is_searching = false;
    PunjabiTextView txtv_title;
    /**
     * The fragment most recently placed in container_body; the back, calendar and options-menu
     * handlers branch on its type.
     */
    Fragment selectedFragment = null;

    /**
     * Drawer labels indexed by drawer position, so titles[position] is the page title shown for
     * that position.
     */
    String titles[];
    private FragmentDrawer drawerFragment;

    /**
     * Drawer position of the last selection, reset to 0 by back. Values above 11 hide the menu
     * items when the menu is built, and the calendar uses it to pick the topic id from pageIds.
     */
    int currentPage = 0;
    boolean isHomeFragment = true;
    /**
     * Topic ids in the same order as titles; displayView and the calendar send pageIds[position]
     * as the topic of the news request.
     */
    String pageIds[];
    /**
     * Null until onCreateOptionsMenu runs, which is why displayView and openHomeFragment check
     * them before use.
     */
    MenuItem action_calender, action_search;

    /**
     * Built anew by each openCalender call and dismissed by its own listener once a date is
     * picked.
     */
    CaldroidFragment dialogCaldroidFragment;

    //------------------------------------------
    Context con;
    /// Gcm Variable
    static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    GoogleCloudMessaging gcm;
    /**
     * Saved instance bundle from onCreate; openCalender uses it to restore the calendar dialog
     * after recreation.
     */
    Bundle state;
    // ///// Facebook Callback Manager
    CallbackManager callbackManager;
    /**
     * An empty string means registration has not succeeded; onPostExecute tests for it to choose
     * between storing and retrying.
     */
    String registrationId = "";
    /**
     * Counts failed registration attempts and limits the retries.
     */
    int registrationTries = 0;
    private CaldroidFragment caldroidFragment;
    /**
     * Filled synchronously in onCreate before registration starts, so the later server posts can
     * include it.
     */
    String macAddress = "";

    // Getting Mac Address
    public void getMacAddress() {

        // Reads the address from the connection info of the Wi-Fi service and keeps it in the
        // macAddress field.
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        macAddress = manager.getConnectionInfo().getMacAddress();
        Log.e("MAC Addresssss", "sssss is " + macAddress);

    }

    // For getting Device_ID
    public void getRegisterationID() {

        // gcm.register blocks, so it runs on a background thread. The outcome goes into the
        // registrationId field, not the return value; msg is only logged and returned.
        // onPostExecute then acts on the main thread.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                String msg;

                try {
                    // The messaging instance is created lazily once and reused by every retry.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
                    }
                    registrationId = gcm.register(SENDER_ID);
                    msg = "Device registered=" + registrationId;
                    Log.e(msg + "==", registrationId);
                } catch (Exception ex) {

                    // Any failure resets the id to empty, which onPostExecute treats as a failed
                    // attempt.
                    registrationId = "";
                    msg = "Error :" + ex.getMessage();
                }

                return msg;
            }

            @Override
            protected void onPostExecute(Object msg) {
                // On success the id is stored under device_id. It is then posted with the MAC
                // address to the currentDate service, and the date from json_data.response becomes
                // CURRENT_DATE.
                if (!registrationId.equals("")) {
                    SharedPrefs.putString("device_id", registrationId, con);

                    HashMap<String, String> input_params = new HashMap<String, String>();
                    input_params.put("device_token", SharedPrefs.getString("device_id", con));
                    input_params.put("mac_address", macAddress);
                    input_params.put("device", "1");

                    GlobalUtils.execute_superAsync_Post(con, input_params, "http://news-portal.example/api/v1/services/index.php?action=currentDate", false, new Super_AsyncTask.WebServiceCallBackManager() {
                        @Override
                        public void onResult(String result) {

                            try {
                                // optJSONObject returns null for a missing key, so a reply without
                                // json_data or response throws inside the try, and CURRENT_DATE
                                // keeps its old value.
                                SharedPrefs.putString("CURRENT_DATE", new JSONObject(result).
                                        optJSONObject("json_data").
                                        optJSONObject("response").optString("date"), con);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                } else if (++registrationTries < 5) {
                    // A failed registration, e.g. with no network, is tried again a little later,
                    // a few times at most.
                    new Handler().postDelayed(new Runnable() {
                        // The Handler is created in onPostExecute on the main thread, so the retry
                        // runs there after 5000 ms and starts a new AsyncTask. Because the counter
                        // is pre-incremented, failures 1 to 4 schedule a retry and the fifth does
                        // not, giving five attempts in all.
                        @Override
                        public void run() {
                            getRegisterationID();
                        }
                    }, 5000);
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(this);

        // Getting Callback Manager
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_main);

        // The context field is set before registration starts, because the registration callbacks
        // and every SharedPrefs call read it.
        con = this;

        //Getting Mac Address and Handling and Catching GCM ID from Google Play Services
        getMacAddress();
        // Registration is asynchronous; onCreate continues while the background task runs.
        getRegisterationID();

        //Initializing Calendar
        caldroidFragment = new CaldroidFragment();

        // Kept so openCalender, called later from the menu, can restore the dialog state.
        state = savedInstanceState;


        autotext_search = (AutoCompleteTextView) findViewById(R.id.autotext_search);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        imgv_right1 = (ImageView) mToolbar.findViewById(R.id.imgv_right1);
        imgv_right2 = (ImageView) mToolbar.findViewById(R.id.imgv_right2);
        imgv_home = (ImageView) mToolbar.findViewById(R.id.imgv_home);
        txtv_homeText = (TextView) mToolbar.findViewById(R.id.txtv_homeText);

        txtv_title = (PunjabiTextView) mToolbar.findViewById(R.id.txtv_title);
        txtv_title.setPunjabiText(this, getResources().getString(R.string.HomePage));


        // Both the home icon and the home text are routed to onClick, which tells them apart by
        // view id.
        imgv_home.setOnClickListener(MainActivity.this);
        txtv_homeText.setOnClickListener(MainActivity.this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setWindowTitle("Menu");

        // titles and pageIds are parallel arrays, both indexed by drawer position.
        titles = getResources().getStringArray(R.array.nav_drawer_labels);
        pageIds = getResources().getStringArray(R.array.nav_drawer_labels_ids);

        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Connects the drawer fragment to the drawer layout and the toolbar. The next line makes
        // this activity receive item taps in onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        autotext_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events of Enter or the search key start a search, and they are
                // consumed by returning true. Every other key returns false so normal typing still
                // reaches the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            search();
                            return true;
                        case KeyEvent.KEYCODE_SEARCH:
                            search();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // Shows the home page as the first content. The menu items are still null here, so
        // openHomeFragment skips them.
        selectedFragment = new HomeFragment();
        openHomeFragment();
    }

    /**
     * search news against api provide by server and searching for news on text
     * inserted in autotext_search edit-text
     */
    private void search() {
        // Sends the typed text as q and requests the first result page, number 0.
        HashMap<String, String> input_params = new HashMap<String, String>();
        input_params.put("q", autotext_search.getText().toString());
        input_params.put("page_number", "0");

        GlobalUtils.execute_superAsync_Post(con, input_params, "http://news-portal.example/api/v1/services/index.php?action=search", true, new Super_AsyncTask.WebServiceCallBackManager() {
            @Override
            public void onResult(String result) {

                // The search field is hidden whatever the reply holds.
                autotext_search.setVisibility(View.GONE);

                try {
                    JSONObject jmain = new JSONObject(result);
                    JSONObject jObject = jmain.optJSONObject("json_data");

                    // SearchResults opens only when the message is exactly "Success" and a
                    // response is present. It receives the query text and the response array
                    // serialized as a string. Any other reply shows a centred toast and closes the
                    // keyboard.
                    if (jObject.optString("message").equals("Success") && jObject.has("response")) {
                        startActivity(new Intent(con, SearchResults.class)
                                .putExtra("query", autotext_search.getText().toString())
                                .putExtra("array", jObject.optJSONArray("response").toString()));
                    } else {
                        GlobalUtils.show_ToastCenter("No record found.", con);
                        GlobalUtils.close_keyboard(con, imgv_home);
                    }
                } catch (Exception e) {
                    // A malformed reply, for example one without json_data, is only logged, so the
                    // user sees no toast.
                    Log.e("---------------------- ", "search  " + "-----------------------" + e.toString() + "------------------");
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The items are kept in fields so drawer selections and page openers can show or hide them
        // later.
        action_calender = menu.findItem(R.id.action_calender);
        action_search = menu.findItem(R.id.action_search);
        // On the Saved News page or any drawer position above 11, both items are hidden, the home
        // icon gives way to imgv_right1, and the title becomes titles[currentPage]. For example,
        // currentPage 21 shows titles[21].
        if (selectedFragment instanceof OfflineNewsFragment || currentPage > 11) {

            action_calender.setVisible(false);
            action_search.setVisible(false);

            imgv_home.setVisibility(View.GONE);
            imgv_right1.setVisibility(View.VISIBLE);

            txtv_title.setText(titles[currentPage] + "   ");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_calender:
                openCalender();
                return true;
            case R.id.action_search:
                // Each press flips the search field between shown and hidden and keeps
                // is_searching in step.
                if (is_searching) {
                    autotext_search.setVisibility(View.GONE);
                    is_searching = false;
                } else {
                    autotext_search.setVisibility(View.VISIBLE);
                    is_searching = true;
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * triggered when drawer item gets selected
     * opens the page belonging to the selected drawer position
     */
    @Override
    public void onDrawerItemSelected(View v, int position) {

        // The calendar item is shown for every position except 21. Most open methods below hide it
        // again, so it stays visible only on the home and topic-news pages.
        action_calender.setVisible((position != 21) ? true : false);

        // Positions above 11 are non-news pages, where searching is not offered.
        if (position > 11)
            autotext_search.setVisibility(View.GONE);

        // Recorded before dispatch so the menu and calendar code see the new position.
        currentPage = position;

        drawerFragment.notifyDrawerAdapter(position);
        // Position 0 is home, 21 saved news, 19 ads, and 12, 13 and 20 are web pages with
        // different URLs. 14, 22, 23, 15, 16 and 17 have their own pages; every other position,
        // including 1 to 11 and 18, goes to displayView.
        if (position == 0)
            openHomeFragment();
        else if (position == 21)
            openOfflineFragment();
        else if (position == 19)
            openAdvertisements();
        else if (position == 20)
            openStafFragment("http://news-portal.example/supplement.php", 20);
        else if (position == 14)
            openWritersCompositions();
        else if (position == 22)
            openContactUs();
        else if (position == 23)
            open_share_fragment();
        else if (position == 12)
            openStafFragment("http://news-portal.example/staff.php", 12);
        else if (position == 13)
            openStafFragment("http://news-portal.example/reporter.php", 13);
        else if (position == 15) {
            openFragment("Pictures", new FragmentPictures(), position);

        } else if (position == 16)
            openFragment("Happy Birthday", new BirthdayFragment(), position);
        else if (position == 17) {
            openMatrimonialFragment();
        } else
            displayView(position);
    }

    /**
     * Shared steps for a plain page: highlight the drawer row, hide the calendar item and home
     * icon, set the title, and replace the container contents. The menu must already exist, since
     * action_calender is used without a null check.
     */
    void openFragment(String title, Fragment fg, int position) {
        drawerFragment.notifyDrawerAdapter(position);

        action_calender.setVisible(false);

        imgv_home.setVisibility(View.GONE);
        selectedFragment = fg;

        txtv_title.setPunjabiText(this, title);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, selectedFragment);
        fragmentTransaction.commit();
    }

    /**
     * Same steps as openFragment, fixed to position 17 and the matrimonial page.
     */
    private void openMatrimonialFragment() {
        drawerFragment.notifyDrawerAdapter(17);

        action_calender.setVisible(false);

        imgv_home.setVisibility(View.GONE);
        selectedFragment = new MatrimonialFragment();

        txtv_title.setPunjabiText(this, "Matrimonial");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().
                beginTransaction();
        fragmentTransaction.replace(R.id.container_body, selectedFragment);
        fragmentTransaction.commit();
    }

    /**
     * shows the news of the selected topic, or the name change page for position 18
     */
    private void displayView(int position) {
        // Guarded because this can run before the menu has been created.
        if ((action_calender != null) && (action_search != null)) {
            action_calender.setVisible(true);
            action_search.setVisible(true);

        }
        // Restores the news-style toolbar: home icon and text visible, right-hand icons hidden.
        txtv_homeText.setVisibility(View.VISIBLE);
        imgv_home.setVisibility(View.VISIBLE);
        imgv_right1.setVisibility(View.GONE);
        imgv_right2.setVisibility(View.GONE);
        isHomeFragment = false;
        selectedFragment = new NewsFragment();
        txtv_title.setText(titles[position]);
        if (selectedFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_body, selectedFragment);
            fragmentTransaction.commit();
        }

        // Position 18 replaces the news page with NameChangeFragment in a second transaction. Any
        // other position resets paging to 0 and loads news for the stored selected date and the
        // topic pageIds[position].
        if (position == 18) {
            selectedFragment = new NameChangeFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_body, selectedFragment);
            fragmentTransaction.commit();
        } else {
            ((NewsFragment) selectedFragment).pageNumber = 0;
            ((NewsFragment) selectedFragment).getNews(con, SharedPrefs.getSelectedDate(con), pageIds[position]);
        }

    }

    public void openHomeFragment() {

        // Guarded because onCreate calls this before the options menu exists.
        if ((action_calender != null) && (action_search != null)) {
            action_calender.setVisible(true);
            action_search.setVisible(true);

        }
        txtv_homeText.setVisibility(View.VISIBLE);
        imgv_home.setVisibility(View.VISIBLE);
        imgv_right1.setVisibility(View.GONE);
        imgv_right2.setVisibility(View.GONE);
        selectedFragment = new HomeFragment();
        // Marks the home page; displayView clears this flag.
        isHomeFragment = true;

        txtv_title.setPunjabiText(this, getResources().getString(R.string.HomePage));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, selectedFragment);
        fragmentTransaction.commit();
    }

    public void openOfflineFragment() {
        // Opens the saved-news page with drawer row 21 highlighted and the calendar item hidden.
        drawerFragment.notifyDrawerAdapter(21);

        action_calender.setVisible(false);

        imgv_home.setVisibility(View.GONE);
        selectedFragment = new OfflineNewsFragment();

        txtv_title.setPunjabiText(this, "Saved News");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().
                beginTransaction();
        fragmentTransaction.replace(R.id.container_body, selectedFragment);
        fragmentTransaction.commit();
    }

    public void openAdvertisements() {
        // Opens the advertisements page with drawer row 19 highlighted.
        drawerFragment.notifyDrawerAdapter(19);

        action_calender.setVisible(false);

        imgv_home.setVisibility(View.GONE);
        selectedFragment = new AdsFragment_V2();

        txtv_title.setPunjabiText(this, "Advertisement");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().
                beginTransaction();
        fragmentTransaction.replace(R.id.container_body, selectedFragment);
        fragmentTransaction.commit();
    }

    /**
     * Serves positions 12, 13 and 20. The page receives its URL through its constructor and takes
     * its title from titles[position].
     */
    public void openStafFragment(String url, int position) {
        drawerFragment.notifyDrawerAdapter(position);

        action_calender.setVisible(false);

        imgv_home.setVisibility(View.GONE);
        selectedFragment = new FragmentStaff(url);

        txtv_title.setPunjabiText(this, titles[position]);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().
                beginTransaction();
        fragmentTransaction.replace(R.id.container_body, selectedFragment);
        fragmentTransaction.commit();

    }

    public void openWritersCompositions() {
        // Opens the writers page with drawer row 14 highlighted.
        drawerFragment.notifyDrawerAdapter(14);

        action_calender.setVisible(false);
        imgv_home.setVisibility(View.GONE);
        selectedFragment = new WritersCompositions();

        txtv_title.setPunjabiText(this, "Writer Compositions");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().
                beginTransaction();
        fragmentTransaction.replace(R.id.container_body, selectedFragment);
        fragmentTransaction.commit();

    }

    public void openContactUs() {
        // Opens the suggestion page with drawer row 22 highlighted.
        drawerFragment.notifyDrawerAdapter(22);

        action_calender.setVisible(false);
        imgv_home.setVisibility(View.GONE);
        selectedFragment = new ContactUsFragment();

        txtv_title.setPunjabiText(this, "Suggestion");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().
                beginTransaction();
        fragmentTransaction.replace(R.id.container_body, selectedFragment);
        fragmentTransaction.commit();
    }

    public void open_share_fragment() {
        // Opens the invite page with drawer row 23 highlighted.
        drawerFragment.notifyDrawerAdapter(23);

        action_calender.setVisible(false);
        imgv_home.setVisibility(View.GONE);
        selectedFragment = new InviteFragment();

        txtv_title.setPunjabiText(this, "Invite Friends");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().
                beginTransaction();
        fragmentTransaction.replace(R.id.container_body, selectedFragment);
        fragmentTransaction.commit();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports connected; a null active network
        // gives false.
        return !(connectivityManager.getActiveNetworkInfo() == null
                || !connectivityManager.getActiveNetworkInfo().isConnected());
    }

    /**
     * start api-calling for getting latest date on server, store the app link
     * and ask the user to update when the server reports a new version
     */
    @Override
    protected void onResume() {
        // Offline, no request is made and the previously stored values remain in use.
        if (isNetworkAvailable()) {
            HashMap<String, String> input_params = new HashMap<String, String>();
            input_params.put("device_token", SharedPrefs.getString("device_id", con));
            input_params.put("mac_address", macAddress);
            input_params.put("device", "1");

            GlobalUtils.execute_superAsync_Post(con, input_params, "http://news-portal.example/api/v1/services/index.php?action=currentDate", false, new Super_AsyncTask.WebServiceCallBackManager() {
                @Override
                public void onResult(String result) {

                    try {
                        // The reply is parsed again for each field. json_data.response.date
                        // becomes CURRENT_DATE, google_app_link is stored, and update_app decides
                        // whether to prompt.
                        SharedPrefs.putString("CURRENT_DATE", new JSONObject(result).
                                optJSONObject("json_data").
                                optJSONObject("response").optString("date"), con);
                        SharedPrefs.putString("google_app_link", new JSONObject(result).
                                optJSONObject("json_data").
                                optJSONObject("response").optString("google_app_link"), con);

                        String update_app = new JSONObject(result).
                                optJSONObject("json_data").
                                optJSONObject("response").optString("update_app");

                        // Only the exact string "1" shows the prompt. setCancelable(false) makes
                        // the back key ignore the dialog, so OK is the only way to close it.
                        if (update_app.equals("1")) {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this.con);
                            alertDialog.setTitle("Alert");
                            alertDialog.setMessage("Hi,\nyour app has a new update available. Please click OK to open playstore.");
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    String packageName = getPackageName();
                                    try {
                                        // The market scheme opens the store app. If no app handles
                                        // it, ActivityNotFoundException is caught and the store's
                                        // web page opens instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                    }


                                }
                            });
                            alertDialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }

        // The request is asynchronous, so super.onResume runs without waiting for the reply.
        super.onResume();

    }

    @Override
    public void onBackPressed() {

        // Every back press resets the page index to home, whichever branch follows.
        currentPage = 0;

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is unlocked on every back press.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // On the home page the default back handling runs. Any other page returns to home instead
        // of leaving the activity.
        if (selectedFragment instanceof HomeFragment) {
            super.onBackPressed();
        } else {
            drawerFragment.notifyDrawerAdapter(0);
            txtv_title.setPunjabiText(this, getResources().getString(R.string.HomePage));
            openHomeFragment();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The home icon reloads the home page; the home text opens the drawer.
            case R.id.imgv_home:
                openHomeFragment();
                break;

            case R.id.txtv_homeText:
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(findViewById(R.id.fragment_navigation_drawer));
                break;

            default:
                break;
        }
    }

    void openCalender() {
        // Picked dates are stored as a four-digit year, two-digit month and two-digit day joined
        // by hyphens.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(java.util.Date date, View view) {

                String selectedDate = formatter.format(date);
                // The dialog is dismissed and the pick stored under SELECTED_DATE before any
                // reload, so the news code reads the new date.
                dialogCaldroidFragment.dismiss();

                SharedPrefs.putString("SELECTED_DATE", selectedDate, con);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                Log.e("SELECTED DATE", selectedDate);

                // Reloads only when the picked date differs from the date the page class holds. A
                // news page restarts at page 0 for topic pageIds[currentPage]; home requests
                // recent news. Other pages just keep the stored date.
                if (selectedFragment instanceof NewsFragment) {
                    if (!NewsFragment.date.equals(null) && !selectedDate.equals(NewsFragment.date)) {
                        ((NewsFragment) selectedFragment).pageNumber = 0;
                        ((NewsFragment) selectedFragment).getNews(con, selectedDate, pageIds[currentPage]);
                    }
                } else if (selectedFragment instanceof HomeFragment) {
                    if (!HomeFragment.date.equals(null) && !selectedDate.equals(HomeFragment.date)) {
                        ((HomeFragment) selectedFragment).execute_recentNewsApi(selectedDate, MainActivity.this);

                    }

                }

            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(java.util.Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
                if (caldroidFragment.getLeftArrowButton() != null) {
                    Toast.makeText(getApplicationContext(), "Caldroid view is created", Toast.LENGTH_SHORT).show();
                }
            }

        };

        // A fresh dialog is created on every open and receives the listener above.
        dialogCaldroidFragment = new CaldroidFragment();
        dialogCaldroidFragment.setCaldroidListener(listener);
        // The latest selectable date is CURRENT_DATE in milliseconds, or the device clock when
        // getMiliSeconds gives 0 for the stored value.
        dialogCaldroidFragment.setMaxDate(new java.util.Date((GlobalUtils.getMiliSeconds(SharedPrefs.getString("CURRENT_DATE", con)) == 0) ? System.currentTimeMillis() : GlobalUtils.getMiliSeconds(SharedPrefs.getString("CURRENT_DATE", con))));

        // Today's cell gets a transparent background.
        dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.transparent), new java.util.Date((System.currentTimeMillis())));
        Long initialMiliSeconds = GlobalUtils.getMiliSeconds(SharedPrefs.getString("SELECTED_DATE", con));
        // The outlined cell is SELECTED_DATE when stored, otherwise CURRENT_DATE, otherwise now,
        // using the same zero test as the maximum date.
        dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.blue_stroke_simple), new java.util.Date((SharedPrefs.contains("SELECTED_DATE", con)) ? initialMiliSeconds : (GlobalUtils.getMiliSeconds(SharedPrefs.getString("CURRENT_DATE", con)) == 0) ? System.currentTimeMillis() : GlobalUtils.getMiliSeconds(SharedPrefs.getString("CURRENT_DATE", con))));

        // earliest selectable date is three months before the current date
        java.util.Date targetDate = new java.util.Date((GlobalUtils.getMiliSeconds(SharedPrefs.getString("CURRENT_DATE", con)) == 0) ? System.currentTimeMillis() : GlobalUtils.getMiliSeconds(SharedPrefs.getString("CURRENT_DATE", con)));
        // Date.setMonth is lenient, so a negative month rolls back into the previous year. For
        // example, month index 1 (February) minus 3 gives -2, which the Date normalizes to
        // November of the prior year.
        targetDate.setMonth(targetDate.getMonth() - 3);
        dialogCaldroidFragment.setMinDate(targetDate);

        // After a recreation, the dialog state saved under the first key is restored into this
        // dialog, and an arguments bundle is ensured. A fresh start just gets an empty bundle.
        if (state != null) {
            dialogCaldroidFragment.restoreDialogStatesFromKey(
                    getSupportFragmentManager(), state,
                    "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
            Bundle bundle = dialogCaldroidFragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
                dialogCaldroidFragment.setArguments(bundle);
            }

        } else {
            // Setup arguments
            Bundle bundle = new Bundle();
            dialogCaldroidFragment.setArguments(bundle);
        }

        // The dialog is shown under the same tag that the restore step looks up.
        dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");


    }

    @Override
    protected void onDestroy() {
        Log.e("ON DESTROY", "CONTEXT=  " + this);
        // The stored dates are removed and the preferences cleared, so a later launch does not
        // reuse them. NEED_INTRODUCTION is then written as false after the clearing.
        SharedPrefs.removeKey("CURRENT_DATE", con);
        SharedPrefs.removeKey("SELECTED_DATE", con);
        SharedPrefs.removeKey("calenderDate", con);
        SharedPrefs.clearAll(con);
        SharedPrefs.putBool("NEED_INTRODUCTION", false, con);
        super.onDestroy();
    }
}
