/*
 * Tests PIN entry under Robolectric from MainActivity and from the drawer's change-PIN flow.
 * Success is judged by which activity gets started next, and rejection by the latest toast.
 * verifies creates a fresh MainActivity for each attempt, so several PINs can be tried one after
 * another within a single test.
 */
package crypto.cc.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import crypto.cc.atc.activities.ChangePinActivity;
import crypto.cc.atc.activities.ConfirmPinActivity;
import crypto.cc.atc.activities.HomeActivity;
import crypto.cc.atc.activities.MainActivity;
import crypto.cc.atc.activities.NewPinActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PinTest extends ServiceTest {

    /** Enters the PIN on the screen that MainActivity shows; true when it opens HomeActivity. */
    private static boolean verifies(String pin) throws InterruptedException {
        final Activity main = Robolectric.setupActivity(MainActivity.class);
        // Clears old toasts so a message from an earlier attempt can't end the await early or be
        // mistaken for this attempt's result.
        ShadowToast.reset();
        enterPin(main, pin);
        await(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).getNextStartedActivity().getComponent().getClassName().equals(HomeActivity.class.getName());
    }

    @Test
    public void newPinIsSetTwiceThenOpensHome() throws Exception {
        // With a stored user but no PIN yet, the PIN is entered twice, once to set it and once to
        // confirm it. Only then does HomeActivity open.
        loggedIn("2", false);
        final Activity main = Robolectric.setupActivity(MainActivity.class);
        enterPin(main, "4321");
        enterPin(main, "4321");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Marking the user as having a PIN makes MainActivity show the verify screen, which must
        // accept the PIN just set.
        loggedIn("2", true);
        assertTrue(verifies("4321"));
    }

    @Test
    public void verifyPinOpensHomeOnlyForTheRightPin() throws Exception {
        loggedIn("1", true);
        assertTrue(verifies("1234"));
        // A full-length wrong PIN and a too-short one fail with different toasts: "Please enter
        // valid pin." for the first and "Please enter your pin." for the second.
        assertTrue(!verifies("9999"));
        assertEquals("Please enter valid pin.", ShadowToast.getTextOfLatestToast());
        assertTrue(!verifies("12"));
        assertEquals("Please enter your pin.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeOpensTheWalletWhoseQrCopiesTheAddress() throws Exception {
        loggedIn("1", true);
        final Activity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tv_swipe);
        // The account views show up inside MainActivity itself after the swipe, so the lookup must
        // allow for them not existing yet.
        await(() -> main.findViewById(R.id.tv_accountFragment_address) != null
                && ALICE_ADDRESS.equals(text(main, R.id.tv_accountFragment_address)));
        ImageView qr = (ImageView) main.findViewById(R.id.imgView_accountFragment_qrCode);
        assertNotNull(qr.getDrawable());
        qr.performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ALICE_ADDRESS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void changePinReplacesTheOldPin() throws Exception {
        HomeActivity home = aliceAtHome();
        selectDrawerItem(home, R.id.nav_Change_pin);
        final Activity change = started(home);
        assertTrue(change instanceof ChangePinActivity);
        // The change flow first checks the current PIN, then asks for the new PIN, then for its
        // confirmation. A positive dialog answer finishes the confirm screen.
        enterPin(change, "1234");
        await(() -> shadowOf(change).peekNextStartedActivity() != null);
        Activity newPin = started(change);
        assertTrue(newPin instanceof NewPinActivity);
        enterPin(newPin, "5678");
        final Activity confirm = started(newPin);
        assertTrue(confirm instanceof ConfirmPinActivity);
        enterPin(confirm, "5678");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        await(confirm::isFinishing);
        assertEquals("5678", pref("strPin"));
        // the account tab stores the wallet's total coins, under a key of their own
        final HomeActivity again = aliceAtHome();
        // Waiting for the address ensures the account tab's loading has finished before strPin is
        // read again, so the PIN is checked after any saves that loading makes.
        await(() -> ALICE_ADDRESS.equals(text(again, R.id.tv_accountFragment_address)));
        assertEquals("5678", pref("strPin"));
        // After the change the new PIN opens home and the old PIN no longer does.
        assertTrue(verifies("5678"));
        assertTrue(!verifies("1234"));
    }
}
