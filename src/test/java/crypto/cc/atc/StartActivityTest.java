package crypto.cc.atc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.zxing.integration.android.IntentIntegrator;

import crypto.cc.atc.activities.MainActivity;
import crypto.cc.atc.activities.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends ServiceTest {

    private Activity scanned(String contents) {
        Activity activity = Robolectric.setupActivity(StartActivity.class);
        click(activity, R.id.btn_scanqr);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        return activity;
    }

    @Test
    public void startScreenShowsItsLinks() {
        Activity activity = Robolectric.setupActivity(StartActivity.class);
        assertEquals("Scan QR code", text(activity, R.id.btn_scanqr));
        assertEquals("Log in manually", text(activity, R.id.tv_manualaccess));
        click(activity, R.id.tv_create_wallet);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qrLoginStoresTheUserAndOpensMain() throws Exception {
        final Activity activity = scanned(Base64.encodeToString("bob@example.com,bob12345".getBytes("UTF-8"), Base64.NO_WRAP));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", pref("UserID"));
        assertEquals("False", pref("IsPinSet"));
    }

    @Test
    public void scanThatIsNotBase64OrHasNoCommaShowsTheFormatError() throws Exception {
        assertEquals("Scanned Result Was Not In Correct Format!!!", text(scanned("not base64!"), R.id.tv_txtError));
        Activity noComma = scanned(Base64.encodeToString("bob@example.com".getBytes("UTF-8"), Base64.NO_WRAP));
        assertEquals("Scanned Result Was Not In Correct Format!!!", text(noComma, R.id.tv_txtError));
    }
}
