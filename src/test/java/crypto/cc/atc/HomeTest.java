/*
 * Drives the home screen under Robolectric against the wallet service. Each test starts from
 * aliceAtHome and checks the tabs, the rate line, address copy and share, ATC-to-INR conversion,
 * the transaction list and sending coins. It also covers password change and logout. Screen text
 * is awaited because service answers arrive asynchronously, and some results are checked directly
 * through call against the service's own data.
 */
package crypto.cc.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import crypto.cc.atc.activities.HomeActivity;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ServiceTest {

    @Test
    public void threeTabsTheRateAndBackTwiceToExit() throws Exception {
        // The rate line is polled with await because it fills in only after the service answers.
        final HomeActivity home = aliceAtHome();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("ACCOUNT", tabs.getTabAt(0).getText().toString());
        assertEquals("TRANSACTION", tabs.getTabAt(1).getText().toString());
        assertEquals("SEND", tabs.getTabAt(2).getText().toString());
        assertNotNull(tabs.getTabAt(2).getIcon());
        await(() -> text(home, R.id.tv_atc_rate).equals("1 ATC = 4.25 ₹ "));

        // The first back press only shows a toast and leaves the activity running; the second one
        // finishes it.
        home.onBackPressed();
        assertEquals("Press back button again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void accountTabCopiesConvertsAndSharesTheAddress() throws Exception {
        final HomeActivity home = aliceAtHome();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(0);
        // The address appears only after the account call answers, so the copy step waits for it
        // first.
        await(() -> ALICE_ADDRESS.equals(text(home, R.id.tv_accountFragment_address)));
        ImageView qr = (ImageView) home.findViewById(R.id.imgView_accountFragment_qrCode);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        // Tapping the QR code asks for confirmation; the positive answer is what puts the address
        // on the clipboard.
        qr.performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ALICE_ADDRESS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the conversion needs the tab's own rate call to have answered
        await(() -> {
            // The amount is typed again on every poll, so the conversion is recomputed once the
            // rate is known. At the rate asserted earlier, 2 × 4.25 gives "8.50000000", shown with
            // eight decimals.
            type(home, R.id.et_atc, "2");
            return text(home, R.id.et_inr).equals("8.50000000");
        });

        // Sharing wraps a send intent in a chooser. The shared image's file must be non-empty,
        // which shows the picture was written before the intent started.
        shadowOf(home).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void amountTypedWhileTheRateIsUnknownConvertsNothing() throws Exception {
        // With no service answering, the rate stays unknown, and typing "2" must leave the INR
        // field empty rather than show a converted figure.
        pointAtNoService();
        HomeActivity home = aliceAtHome();
        type(home, R.id.et_atc, "2");
        assertEquals("", text(home, R.id.et_inr));
    }

    @Test
    public void transactionsTabListsEachTransactionInItsOwnColour() throws Exception {
        final HomeActivity home = aliceAtHome();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.lst_receieveFragment_listView);
        // Both the adapter and the total come from service calls, so the test waits for both
        // before asserting.
        await(() -> list.getAdapter() != null && !text(home, R.id.tv_total_coin).isEmpty());
        assertEquals("250.50000000 ATC", text(home, R.id.tv_total_coin));
        assertEquals(2, list.getAdapter().getItemCount());

        // A RecyclerView creates its item views only during layout, so without this measure and
        // layout getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        TextView sent = (TextView) list.getChildAt(0).findViewById(R.id.tv_itemReceivedCoin_status);
        TextView received = (TextView) list.getChildAt(1).findViewById(R.id.tv_itemReceivedCoin_status);
        assertEquals("SENT", sent.getText().toString());
        // Sent and received rows must each show the exact ARGB value asserted here.
        assertEquals(0xFFFF7043, sent.getCurrentTextColor());
        assertEquals("RECEIVED", received.getText().toString());
        assertEquals(0xFF00ACC1, received.getCurrentTextColor());
    }

    @Test
    public void sendMovesCoinsBetweenWallets() throws Exception {
        final HomeActivity home = aliceAtHome();
        // Pressing send with both fields empty is rejected at once, before any service call, so no
        // await is needed.
        click(home, R.id.btn_send);
        assertEquals("Please fill all details..", text(home, R.id.tv_txtError));

        type(home, R.id.et_send_address, BOB_ADDRESS);
        type(home, R.id.et_send_amount, "12.5");
        click(home, R.id.btn_send);
        // Waiting until the text no longer starts with "Please" skips past the earlier validation
        // message to the service's reply.
        await(() -> !text(home, R.id.tv_txtError).startsWith("Please"));
        assertEquals("Coins sent successfully.", text(home, R.id.tv_txtError));

        // The balance drops from the 250.50 shown in the transactions tab by exactly the 12.5
        // sent: 250.50 − 12.5 = 238.00.
        assertEquals("238.00", call("UserWalletDetails", "UserID", "1").getJSONObject(0).getString("TotalCoins"));
        assertEquals("92.50", call("UserWalletDetails", "UserID", "2").getJSONObject(0).getString("TotalCoins"));
        JSONArray alice = call("SendAndReceivedTransactionWallet", "UserID", "1");
        JSONArray bob = call("SendAndReceivedTransactionWallet", "UserID", "2");
        // The newest transaction is last in each list, so the final entry must be the sender's
        // "sent" record and the receiver's "received" record.
        assertEquals("sent", alice.getJSONObject(alice.length() - 1).getString("stutes"));
        assertEquals("received", bob.getJSONObject(bob.length() - 1).getString("stutes"));
        assertEquals("12.5", bob.getJSONObject(bob.length() - 1).getString("PointsSent"));
    }

    /**
     * Each call opens a fresh dialog from the drawer, fills the old, new and confirm fields, and
     * presses update. It returns the dialog so its error line can be read afterwards.
     */
    private static AlertDialog changePassword(HomeActivity home, String old, String password, String confirm) {
        selectDrawerItem(home, R.id.nav_change_password);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.et_oldpassword)).setText(old);
        ((TextView) dialog.findViewById(R.id.et_newpassword)).setText(password);
        ((TextView) dialog.findViewById(R.id.et_confirm_password)).setText(confirm);
        dialog.findViewById(R.id.btn_update).performClick();
        return dialog;
    }

    private static String error(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_txtError)).getText().toString();
    }

    @Test
    public void changePasswordLetsOnlyTheNewPasswordLogIn() throws Exception {
        HomeActivity home = aliceAtHome();
        // Both checks happen in the dialog itself with no service call: blank fields first, then a
        // confirm value that differs.
        assertEquals("Please fill all details..", error(changePassword(home, "alice123", "", "")));
        assertEquals("New password didn't matched.", error(changePassword(home, "alice123", "alice999", "alice000")));

        changePassword(home, "alice123", "alice999", "alice999");
        await(() -> "Password updated !".equals(ShadowToast.getTextOfLatestToast()));
        // After the change only the new password logs in: "True" for the new one and "False" for
        // the old one.
        assertEquals("True", call("Login", "EmailID", "alice@example.com", "Password", "alice999").getJSONObject(0).getString("IsLogin"));
        assertEquals("False", call("Login", "EmailID", "alice@example.com", "Password", "alice123").getJSONObject(0).getString("IsLogin"));
    }

    @Test
    public void logoutClearsTheStoredUser() {
        HomeActivity home = aliceAtHome();
        selectDrawerItem(home, R.id.nav_logout);
        // pref must return null, not "", which shows the key was removed. MainActivity would then
        // fall back to its create-wallet screen.
        assertNull(pref("UserID"));
        assertTrue(home.isFinishing());
    }
}
