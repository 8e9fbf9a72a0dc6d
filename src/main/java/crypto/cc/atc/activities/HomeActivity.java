/*
 * Hosts the main wallet screen: a ViewPager with three pages (account, transactions, send) linked
 * to a TabLayout, plus a navigation drawer offering change password, change PIN and logout.
 * onCreate builds the pager, tab icons and drawer toggle, then at once requests the current coin
 * rate, whose reply fills a label in the drawer header. The change-password dialog stores its
 * inputs in the Oldpassword, Newpassword and Confirmpassword fields, which ChangePassword reads to
 * build its request. Both requests come back through onServiceExecutionFinished, told apart by
 * request codes 10 and 20. A back press closes the drawer first; otherwise a second press within
 * two seconds is needed to leave.
 */
package crypto.cc.atc.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import crypto.cc.atc.R;
import crypto.cc.atc.adapters.ViewPagerAdapter;
import crypto.cc.atc.fragments.AccountFragment;
import crypto.cc.atc.fragments.ReceivedFragment;
import crypto.cc.atc.fragments.SendFragment;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.utils.AppUtils;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnServiceFinishedListener {

    private static final String TAG = "HomeActivity";
    /**
     * The two codes differ so that the single shared callback can tell change-password replies
     * from rate replies.
     */
    private static final int REQUEST_CHANGE_PASSWORD = 10;
    private static final int REQUEST_CURRENT_RATE = 20;
    private Fragment mFragment;
   ActionBar actionBar;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Used by the tab listener to retitle the bar on every tab change.
     */
    private ActionBar mActionBar;

    TextView toolbar_title;
    private View viewHeader;

    private ProgressDialog mProgressDialog = null;

    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Set on the first back press and cleared by a delayed runnable; a second back press while it
     * is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Filled by the dialog's Update button and read by ChangePassword, so ChangePassword depends
     * on that handler having set them first.
     */
    String Oldpassword, Newpassword, Confirmpassword;


    /**
     * Lives in the drawer header and is set from the rate reply.
     */
    TextView tv_atc_rate;

    TextView tv_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // Installing the toolbar here is what lets getSupportActionBar below return it.
        setSupportActionBar(toolbar);

        mActionBar = getSupportActionBar();
        // The initial title matches the page selected in setupViewPager (index 1).
        mActionBar.setTitle(getString(R.string.title_received_fragment));


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // This is the same ActionBar as mActionBar; enabling the home button lets a click on the
        // drawer icon reach onOptionsItemSelected as android.R.id.home.
        actionBar=getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


        // The adapter must be attached before setupWithViewPager so the tabs are created from its
        // three pages; the getTabAt(0..2) calls below depend on that count.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        /** Setting icon for each tab in TabLayout. */
        tabLayout.getTabAt(0).setIcon(R.mipmap.ic_account);
        // Indexes 0 to 2 must exist: with fewer pages getTabAt returns null and setIcon would
        // throw.
        tabLayout.getTabAt(1).setIcon(R.mipmap.c6);
        tabLayout.getTabAt(2).setIcon(R.mipmap.c5);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tint the selected tab icon
                if (tab == null) {
                    Log.e(TAG, "onTabSelected: null 'tab' reference.");
                    return;
                }

                // The colour is resolved on each call and applied with SRC_IN, so the icon keeps
                // its shape but takes only the selected tint.
                int tabIconColor = ContextCompat.getColor(HomeActivity.this.getApplicationContext(), R.color.colorTabIconSelected);
                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);

                String title;
                // The position picks the title, e.g. position 2 gives the send title; any
                // unexpected position falls back to the app name.
                switch (tab.getPosition()) {
                    case 0:
                        title = HomeActivity.this.getString(R.string.title_account_fragment);
                        break;
                    case 1:
                        title = HomeActivity.this.getString(R.string.title_received_fragment);
                        break;
                    case 2:
                        title = HomeActivity.this.getString(R.string.title_send_fragment);
                        break;
                    default:
                        title = HomeActivity.this.getString(R.string.app_name);
                        break;
                }

                mActionBar.setTitle(title);



            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Tint the un-selected tab icons.
                if (tab == null) {
                    Log.e(TAG, "onTabUnselected: null 'tab' reference.");
                    return;
                }
                // Unselected tabs get the unselected tint, so only the current tab shows the
                // selected colour.
                int tabIconColor = ContextCompat.getColor(HomeActivity.this.getApplicationContext(), R.color.colorTabIconUnselected);
                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Both overrides only call super, so the toggle behaves as a plain ActionBarDrawerToggle.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header index 0 is the first header view, and the rate label is looked up inside it.
        viewHeader = navigationView.getHeaderView(0);
        tv_atc_rate = (TextView) viewHeader.findViewById(R.id.tv_atc_rate);

        // Registering the toggle as the drawer listener keeps its icon in step with drawer
        // movement.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // syncState is called here and again in onPostCreate, which runs after any saved drawer
        // state is restored.
        mDrawerToggle.syncState();

        // The rate request goes out on every onCreate.
        currentATCRate();



    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncing after state restoration makes the toggle icon match the drawer's restored open
        // or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            /** Handling the action bar home/drawer icon item click event */
            case android.R.id.home:
                // The home icon only opens the drawer; closing is left to a back press, a drawer
                // item or a gesture.
                mDrawerLayout.openDrawer(GravityCompat.START); // Opening the drawer.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the toggle can update itself.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Adding fragments to ViewPager in each Tab
     *
     * @param viewPager ;
     */
    private void setupViewPager(ViewPager viewPager) {
        // Pages are added in the order 0 account, 1 transactions, 2 send; this order must match
        // the titles in the tab listener and the icons set in onCreate.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AccountFragment(), "ACCOUNT");
        adapter.addFragment(new ReceivedFragment(), "TRANSACTION");
        adapter.addFragment(new SendFragment(), "SEND");
        viewPager.setAdapter(adapter);
        // Starts on the transactions page, matching the title set in onCreate.
        viewPager.setCurrentItem(1);
        viewPager.invalidate();
    }

    @Override
    public void onBackPressed() {

        mFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_fragment));
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer consumes the back press; only when it is closed does the double-tap exit
        // logic run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            doubleTapToExit();
        }
    }



    /**
     * Double tap to exit.
     */
    private void doubleTapToExit() {
        // A second press within the window falls through to the default back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press back button again to exit.", Toast.LENGTH_SHORT).show();
            // After 2000 ms the flag is cleared, so two presses 2.5 s apart each only show the
            // toast.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * @param item : view clicked inside the navigation bar.
     * @return true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Change password opens an in-screen dialog, change PIN starts a separate activity, and
        // logout is handed to AppUtils.
        if (id == R.id.nav_change_password) {
            openDialog();
        } else if (id == R.id.nav_Change_pin) {
            // Any error from starting the activity is printed rather than thrown, so the drawer
            // still closes below.
            try {
                startActivity(new Intent(HomeActivity.this, ChangePinActivity.class));
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (id == R.id.nav_logout) {
            AppUtils.doLogout(this);
        }

        // The drawer is closed after every item, whichever branch ran.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds a YES/NO dialog: YES dismisses it and finishes the activity, NO only dismisses it,
     * and because it is cancelable a back press also just dismisses it.
     */
    public void showExitDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void openDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Change Password");
        // Not cancelable, so only the Cancel button or a successful Update can close it.
        dialog.setCancelable(false); // to make dialog not cancelable

        View rootview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.change_password, null, false);
        dialog.setView(rootview);
        final EditText et_oldpassword = (EditText) rootview.findViewById(R.id.et_oldpassword);
        final EditText et_newpassword = (EditText) rootview.findViewById(R.id.et_newpassword);
        final EditText et_confirmpass = (EditText) rootview.findViewById(R.id.et_confirm_password);
        // This local label shadows the tv_error field, so the dialog's messages go to the label
        // inside the dialog.
        final TextView tv_error = (TextView) rootview.findViewById(R.id.tv_txtError);
        Button btn_Cancel = (Button) rootview.findViewById(R.id.btn_Cancel);
        Button btn_Update = (Button) rootview.findViewById(R.id.btn_update);
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passwords are read without trimming, so spaces count as characters and must
                // match exactly.
                Oldpassword = et_oldpassword.getText().toString();
                Newpassword = et_newpassword.getText().toString();
                Confirmpassword = et_confirmpass.getText().toString();

                // All three fields must be non-empty, then new and confirm must be equal; e.g.
                // "abc1" and "abc2" keep the dialog open with an error.
                if (Oldpassword.length() > 0 && Newpassword.length() > 0 && Confirmpassword.length() > 0) {
                    if (!Newpassword.equals(Confirmpassword)) {
                        tv_error.setText("New password didn't matched.");
                    } else {
                        // The request is sent before the dialog is dismissed; its result arrives
                        // later as a toast from the callback.
                        ChangePassword();
                        dialog.dismiss();
                    }
                } else {
                    tv_error.setText("Please fill all details..");
                }


            }
        });
        dialog.show();
    }

    public void ChangePassword() {

        // Reads the UserID saved at login, or an empty string if none is stored; the request is
        // still sent with that value.
        String userId = new DeviceResourceManager(HomeActivity.this).getDataFromSharedPref("UserID", "");
        Log.v("userId ID", userId);

        try {
            // Example body: {"UserID":"7","OldPassword":"old","Password":"new"}; the confirm value
            // is not sent.
            JSONStringer params = new JSONStringer()
                    .object()
                    .key("UserID").value(userId)
                    .key("OldPassword").value(Oldpassword)
                    .key("Password").value(Newpassword)
                    .endObject();

            ServiceUtils serviceUtils = new ServiceUtils();
            serviceUtils.setOnServiceCompletedListener(HomeActivity.this);
            // The reply comes back to onServiceExecutionFinished tagged with
            // REQUEST_CHANGE_PASSWORD.
            serviceUtils.invokeService("https://coinwallet.example/ATCCoinServices/Service1.svc/json/ChangePassword",
                    params, REQUEST_CHANGE_PASSWORD, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void currentATCRate() {
        try {
            // The body is an empty JSON object, {}.
            JSONStringer params = new JSONStringer()
                    .object()
                    .endObject();

            ServiceUtils serviceUtils = new ServiceUtils();
            serviceUtils.setOnServiceCompletedListener(HomeActivity.this);
            serviceUtils.invokeService("https://coinwallet.example/ATCCoinServices/Service1.svc/json/CurrentRate",
                    params, REQUEST_CURRENT_RATE, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives callback after executing the service.
     *
     * @param response          : contains the JSONArray Received.
     * @param serviceRequestCode : request code passed when invoking the service.
     * @param serviceStatusCode : status code returns from http connection.
     * @param serviceError      : contains the error text.
     */
    @Override
    public void onServiceExecutionFinished(JSONArray response, int serviceRequestCode, int serviceStatusCode, String serviceError) throws Exception {
        switch (serviceRequestCode) {
            case REQUEST_CHANGE_PASSWORD:
                ServiceUtils.closeProgressDialog(mProgressDialog);
                // A null response is only logged; the user sees no message.
                if (response == null) {
                    Log.e(TAG, "onServiceExecutionFinished: empty response received for registration process." + serviceStatusCode);
                    return;
                }
                for (int i = 0; i < response.length(); i++) {
                    // Message is parsed as a boolean, so only the text "true" in any letter case
                    // counts as success; anything else, e.g. "False" or a sentence, shows the
                    // failure toast. getString throws if Message is missing, and that propagates
                    // out of the method.
                    if (Boolean.parseBoolean(response.getJSONObject(i).getString("Message"))) {
                        Toast.makeText(HomeActivity.this, "Password updated !", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HomeActivity.this, "Failed to update password", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_CURRENT_RATE:
                ServiceUtils.closeProgressDialog(mProgressDialog);
                if (response == null) {
                    Log.e(TAG, "onServiceExecutionFinished: empty response received for registration process." + serviceStatusCode);
                    return;
                }
                // Each element rewrites the label, so the last one wins; e.g.
                // {"CurrentCoinRate":"2.5"} gives "1 ATC = 2.5 ₹ ", and a missing key shows a 0.0
                // rate.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jObject = response.getJSONObject(i);
                    if (jObject.has("CurrentCoinRate")) {
                        tv_atc_rate.setText("1 ATC = " + jObject.getString("CurrentCoinRate") + " ₹ ");
                    } else {
                        tv_atc_rate.setText("1 ATC = 0.0 ₹ ");
                    }
                }
                break;
            default:
                Log.e(TAG, "onServiceExecutionFinished: No suitable request found");
                break;

        }


    }

}
