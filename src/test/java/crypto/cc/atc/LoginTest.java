/*
 * Tests the login, forgot-password and create-wallet screens under Robolectric. Each flow begins
 * at StartActivity, moves to the screen it opened, types into its fields and presses its button.
 * Validation messages are expected at once, while service replies and the hand-off to MainActivity
 * are awaited.
 */
package crypto.cc.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import crypto.cc.atc.activities.ForgotPasswordActivity;
import crypto.cc.atc.activities.MainActivity;
import crypto.cc.atc.activities.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends ServiceTest {

    /**
     * Returns right after pressing continue without waiting, so callers decide whether to await a
     * reply or read an immediate validation message.
     */
    private static Activity manualLogin(String email, String password) {
        Activity start = Robolectric.setupActivity(StartActivity.class);
        click(start, R.id.tv_manualaccess);
        Activity activity = started(start);
        type(activity, R.id.et_walletid, email);
        type(activity, R.id.et_password, password);
        click(activity, R.id.btn_continue);
        return activity;
    }

    private static boolean opensMain(final Activity activity) throws InterruptedException {
        // Stops waiting on whichever comes first, a started activity or an error. It counts as
        // success only when that activity is MainActivity.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || !text(activity, R.id.tv_txtError).isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void manualLoginStoresTheUserAndOpensMain() throws Exception {
        assertTrue(opensMain(manualLogin("alice@example.com", "alice123")));
        // A successful login leaves the user's id, e-mail and PIN flag in shared preferences.
        assertEquals("1", pref("UserID"));
        assertEquals("alice@example.com", pref("EmailID"));
        assertEquals("True", pref("IsPinSet"));
    }

    @Test
    public void manualLoginShowsEmptyAndWrongPasswordMessages() throws Exception {
        // An empty password is rejected before any request, so the message is read without
        // awaiting; the wrong-password message comes from the service and is awaited.
        assertEquals("Please fill details!!", text(manualLogin("alice@example.com", ""), R.id.tv_txtError));
        final Activity wrong = manualLogin("alice@example.com", "nope");
        await(() -> !text(wrong, R.id.tv_txtError).isEmpty());
        assertEquals("Invalid e-mail or password.", text(wrong, R.id.tv_txtError));
    }

    @Test
    public void forgotPasswordShowsTheServiceMessageAndChecksTheEmail() throws Exception {
        Activity manual = manualLogin("", "");
        click(manual, R.id.tv_forget_password);
        final Activity activity = started(manual);
        assertTrue(activity instanceof ForgotPasswordActivity);
        click(activity, R.id.btn_resetPassword_resetPass);
        assertEquals("Please provide email address.", text(activity, R.id.tv_txtError));
        // "bob@example" has no dot after the "@", so it fails the format check even though it is
        // not blank.
        type(activity, R.id.et_resetPassword_email, "bob@example");
        click(activity, R.id.btn_resetPassword_resetPass);
        assertEquals("Invalid email format.", text(activity, R.id.tv_txtError));
        type(activity, R.id.et_resetPassword_email, "bob@example.com");
        click(activity, R.id.btn_resetPassword_resetPass);
        // The reset reply from the service arrives asynchronously and names the address it was
        // sent to.
        await(() -> text(activity, R.id.tv_txtError).startsWith("Your password"));
        assertEquals("Your password has been sent to bob@example.com.", text(activity, R.id.tv_txtError));
    }

    /**
     * Like manualLogin, returns as soon as the button is pressed.
     */
    private static Activity createWallet(String email, String password, String confirm) {
        Activity start = Robolectric.setupActivity(StartActivity.class);
        click(start, R.id.tv_create_wallet);
        Activity activity = started(start);
        type(activity, R.id.et_email, email);
        type(activity, R.id.et_password, password);
        type(activity, R.id.et_confirm_password, confirm);
        click(activity, R.id.btn_login);
        return activity;
    }

    @Test
    public void createWalletRegistersANewUserWhoCanThenLogIn() throws Exception {
        final Activity activity = createWallet("dave@example.com", "dave1234", "dave1234");
        await(() -> !text(activity, R.id.tv_txtError).isEmpty());
        assertEquals("Your wallet is created. Log in with your e-mail and password.", text(activity, R.id.tv_txtError));
        // The new account must then work through the normal manual login path.
        assertTrue(opensMain(manualLogin("dave@example.com", "dave1234")));
    }

    @Test
    public void createWalletShowsMismatchAndAsksAboutWeakPasswords() throws Exception {
        // A mismatched confirmation is caught locally and shown at once.
        assertEquals("Password is Not Matching!!!", text(createWallet("erin@example.com", "erin1234", "erin9999"), R.id.tv_txtError));

        final Activity weak = createWallet("erin@example.com", "abc", "abc");
        // A short password such as "abc" raises a dialog instead of a message. Answering it with
        // the negative button still goes ahead and creates the wallet.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        await(() -> !text(weak, R.id.tv_txtError).isEmpty());
        assertEquals("Your wallet is created. Log in with your e-mail and password.", text(weak, R.id.tv_txtError));
    }
}
