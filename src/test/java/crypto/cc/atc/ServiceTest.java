package crypto.cc.atc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import crypto.cc.atc.activities.HomeActivity;
import crypto.cc.atc.servicelibrary.manager.FeedManager;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONStringer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import wallet.WalletService;

/**
 * Base of the tests that run the app's screens against the stand-in wallet service: a fresh
 * service from its seed data for each test, on a free loopback port that atc.service.host names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {

    /** Seed accounts of stubs/wallet/wallet-data.tsv: Alice (UserID 1) has PIN 1234, Bob (2) none. */
    static final String ALICE_ADDRESS = "ATC7QF3M9KD2XW8PL4RB6TN1ZV5HC0JYE";
    static final String BOB_ADDRESS = "ATC2LK8VN5QX1RT7MW4PD9ZB3HJ6CF0SY";

    private WalletService service;

    @Before
    public void startService() throws Exception {
        service = new WalletService(Paths.get("stubs/wallet/wallet-data.tsv"));
        System.setProperty(FeedManager.SERVICE_HOST_PROPERTY, "http://127.0.0.1:" + service.start(0));
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty(FeedManager.SERVICE_HOST_PROPERTY);
    }

    /** Points the app at a loopback port where no service listens. */
    static void pointAtNoService() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(FeedManager.SERVICE_HOST_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Runs the main looper, while the service answers on other threads, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the service's answer");
            }
            Thread.sleep(10);
        }
    }

    /** Calls an operation of the service through ServiceUtils; returns its result objects. */
    static JSONArray call(String operation, String... keysAndValues) throws Exception {
        JSONStringer params = new JSONStringer().object();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.key(keysAndValues[i]).value(keysAndValues[i + 1]);
        }
        final JSONArray[] answer = new JSONArray[1];
        ServiceUtils serviceUtils = new ServiceUtils();
        serviceUtils.setOnServiceCompletedListener((response, requestCode, statusCode, error) -> answer[0] = response);
        serviceUtils.invokeService("http://wallet-api.example/ATCCoinServices/Service1.svc/json/" + operation, params.endObject(), 0);
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** The home screen, as the PIN check opens it for Alice. */
    static HomeActivity aliceAtHome() {
        loggedIn("1", true);
        return Robolectric.setupActivity(HomeActivity.class);
    }

    static void selectDrawerItem(HomeActivity home, int id) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the fields that a login stores for this user. */
    static void loggedIn(String userId, boolean pinSet) {
        DeviceResourceManager resourceManager = new DeviceResourceManager(RuntimeEnvironment.getApplication());
        resourceManager.addToSharedPref("UserID", userId);
        resourceManager.addToSharedPref("IsPinSet", pinSet ? "True" : "False");
    }

    static String pref(String key) {
        return new DeviceResourceManager(RuntimeEnvironment.getApplication()).getDataFromSharedPref(key, null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and shows the activity that the given one started last. */
    static Activity started(Activity from) {
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /** Builds and shows the activity that the intent names. */
    static Activity launch(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a button of the dialog shown last. */
    static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the PIN pad's digit keys, then its check key. */
    static void enterPin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            click(activity, activity.getResources().getIdentifier("tv_newPin_0" + digit, "id", activity.getPackageName()));
        }
        click(activity, R.id.img_newPin_check);
    }
}
