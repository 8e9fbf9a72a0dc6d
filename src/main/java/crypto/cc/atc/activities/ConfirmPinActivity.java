/*
 * Second PIN entry screen: it compares a freshly typed four-digit PIN with one passed in the
 * launching intent and, after the user confirms, saves it on the server. The keypad works as in
 * the change screen: digit views call setValue, delete calls deleteValue, and focusOn tracks the
 * next of four boxes. On submit, validateAndProceed needs four typed characters and an intent
 * extra under KEY_PIN with the same length and value; a match opens a non-cancelable dialog whose
 * positive button calls setAccountPin. That method keeps the PIN in the static strPin and posts
 * UserID and AccountPin with request code 10. On success the callback stores the PIN in shared
 * preferences and closes the screen.
 */
package crypto.cc.atc.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import crypto.cc.atc.R;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import org.json.JSONArray;
import org.json.JSONStringer;

public class ConfirmPinActivity extends AppCompatActivity implements View.OnClickListener, OnServiceFinishedListener {

    /**
     * Request code sent with the set-PIN call and matched in onServiceExecutionFinished to route
     * the response.
     */
    private static final int REQUEST_SET_ACCOUNT_PIN = 10;
    /**
     * Extras key under which the launching screen passes the first-typed PIN; without a
     * four-character value under it, submit does nothing.
     */
    protected static final String KEY_PIN = "pin";
    private static final String TAG = "newPinFragment";

    private ActionBar mActionBar;

    private Activity mActivity;
    private String strFirstName, strLastName, strMobileNo, strEmail, strUserId;

    private TextView tvZero, tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight, tvNine, tvPin01, tvPin02, tvPin03, tvPin04, tv_Swipe;
    private ImageView imgCheck, imgDelete, imgPinBg01, imgPinBg02, imgPinBg03, imgPinBg04;

    private String strPin1, strPin2, strPin3, strPin4;

    /**
     * Static, so all instances share one value; it is set in setAccountPin and read back in the
     * callback, whose arguments carry only the server response.
     */
    private static String strPin = "";

    private DeviceResourceManager resourceManager = null;
    /**
     * Intent extras captured in onCreate and read at submit time for KEY_PIN.
     */
    private Bundle args = null;

    private FocusOn focusOn;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pin);

        // Extras can be null when the screen starts without any, and validateAndProceed checks for
        // that.
        args = getIntent().getExtras();

        resourceManager = new DeviceResourceManager(this);

        // The digit views are the only input, so the system keyboard stays hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Read once with an empty fallback and sent as UserID in setAccountPin.
        strUserId = resourceManager.getDataFromSharedPref("UserID", "");

        tvZero = (TextView) findViewById(R.id.tv_newPin_00);
        tvZero.setOnClickListener(this);
        tvOne = (TextView) findViewById(R.id.tv_newPin_01);
        tvOne.setOnClickListener(this);
        tvTwo = (TextView) findViewById(R.id.tv_newPin_02);
        tvTwo.setOnClickListener(this);
        tvThree = (TextView) findViewById(R.id.tv_newPin_03);
        tvThree.setOnClickListener(this);
        tvFour = (TextView) findViewById(R.id.tv_newPin_04);
        tvFour.setOnClickListener(this);
        tvFive = (TextView) findViewById(R.id.tv_newPin_05);
        tvFive.setOnClickListener(this);
        tvSix = (TextView) findViewById(R.id.tv_newPin_06);
        tvSix.setOnClickListener(this);
        tvSeven = (TextView) findViewById(R.id.tv_newPin_07);
        tvSeven.setOnClickListener(this);
        tvEight = (TextView) findViewById(R.id.tv_newPin_08);
        tvEight.setOnClickListener(this);
        tvNine = (TextView) findViewById(R.id.tv_newPin_09);
        tvNine.setOnClickListener(this);

        tvPin01 = (TextView) findViewById(R.id.et_newPin_pin01);
        // Entry starts at the first box, matching the selected background given to tvPin01 at the
        // end of onCreate.
        focusOn = FocusOn.ET_PIN_01;
        tvPin02 = (TextView) findViewById(R.id.et_newPin_pin02);
        tvPin03 = (TextView) findViewById(R.id.et_newPin_pin03);
        tvPin04 = (TextView) findViewById(R.id.et_newPin_pin04);

        imgCheck = (ImageView) findViewById(R.id.img_newPin_check);
        imgCheck.setOnClickListener(this);
        imgDelete = (ImageView) findViewById(R.id.img_newPin_delete);
        imgDelete.setOnClickListener(this);
        tvPin01.setBackgroundResource(R.drawable.et_pin_bg_selected);
    }

    @Override
    public void onClick(View v) {
        // Maps each digit view to its character; delete and submit drive deleteValue and
        // validateAndProceed, and unmatched ids are only logged.
        switch (v.getId()) {
            case R.id.tv_newPin_01:
                setValue("1");
                break;
            case R.id.tv_newPin_02:
                setValue("2");
                break;
            case R.id.tv_newPin_03:
                setValue("3");
                break;
            case R.id.tv_newPin_04:
                setValue("4");
                break;
            case R.id.tv_newPin_05:
                setValue("5");
                break;
            case R.id.tv_newPin_06:
                setValue("6");
                break;
            case R.id.tv_newPin_07:
                setValue("7");
                break;
            case R.id.tv_newPin_08:
                setValue("8");
                break;
            case R.id.tv_newPin_09:
                setValue("9");
                break;
            case R.id.img_newPin_delete:
                deleteValue();
                break;
            case R.id.tv_newPin_00:
                setValue("0");
                break;
            case R.id.img_newPin_check:
                strPin1 = tvPin01.getText().toString().trim();
                strPin2 = tvPin02.getText().toString().trim();
                strPin3 = tvPin03.getText().toString().trim();
                strPin4 = tvPin04.getText().toString().trim();

                validateAndProceed(strPin1, strPin2, strPin3, strPin4);
                break;

            case R.id.tv_swipe:
                break;
            default:
                Log.e(TAG, "onClick: no match found");
        }
    }

    /**
     * Fills the focused box and advances focus and highlight. Example: pressing 4, 4, 1 and 0
     * fills all boxes and leaves focusOn at NONE, after which digits are ignored.
     */
    private void setValue(String value) {
        if (focusOn.equals(FocusOn.ET_PIN_01)) {
            tvPin01.setText(value);
            tvPin02.requestFocus();
            tvPin01.setBackgroundResource(R.drawable.et_pin_bg);
            tvPin02.setBackgroundResource(R.drawable.et_pin_bg_selected);
            focusOn = FocusOn.ET_PIN_02;
        } else if (focusOn.equals(FocusOn.ET_PIN_02)) {
            tvPin02.setText(value);
            tvPin03.requestFocus();
            tvPin02.setBackgroundResource(R.drawable.et_pin_bg);
            tvPin03.setBackgroundResource(R.drawable.et_pin_bg_selected);
            focusOn = FocusOn.ET_PIN_03;
        } else if (focusOn.equals(FocusOn.ET_PIN_03)) {
            tvPin03.setText(value);
            tvPin04.requestFocus();
            tvPin03.setBackgroundResource(R.drawable.et_pin_bg);
            tvPin04.setBackgroundResource(R.drawable.et_pin_bg_selected);
            focusOn = FocusOn.ET_PIN_04;
        } else if (focusOn.equals(FocusOn.ET_PIN_04)) {
            tvPin04.setText(value);
            focusOn = FocusOn.NONE;
            tvPin04.setBackgroundResource(R.drawable.et_pin_bg);
        }
    }

    /**
     * Clears the box before the focused, still-empty one; from NONE it clears box four itself, and
     * at ET_PIN_01 it does nothing.
     */
    private void deleteValue() {
        if (focusOn.equals(FocusOn.NONE)) {
            tvPin04.setText("");
            tvPin04.setBackgroundResource(R.drawable.et_pin_bg_selected);
            focusOn = FocusOn.ET_PIN_04;
        } else if (focusOn.equals(FocusOn.ET_PIN_04)) {
            tvPin03.setText("");
            focusOn = FocusOn.ET_PIN_03;
            tvPin03.setBackgroundResource(R.drawable.et_pin_bg_selected);
            tvPin04.setBackgroundResource(R.drawable.et_pin_bg);
        } else if (focusOn.equals(FocusOn.ET_PIN_03)) {
            tvPin02.setText("");
            focusOn = FocusOn.ET_PIN_02;
            tvPin02.setBackgroundResource(R.drawable.et_pin_bg_selected);
            tvPin03.setBackgroundResource(R.drawable.et_pin_bg);
        } else if (focusOn.equals(FocusOn.ET_PIN_02)) {
            tvPin01.setText("");
            focusOn = FocusOn.ET_PIN_01;
            tvPin01.setBackgroundResource(R.drawable.et_pin_bg_selected);
            tvPin02.setBackgroundResource(R.drawable.et_pin_bg);
        }
    }

    /**
     * Method to call when user presses the Submit button after filling 4 digit PIN.
     * It checks if user entered 4 digit PIN matching the PIN passed in the intent extras,
     * if yes it asks the user to confirm before setAccountPin() saves it on the server. */
    private void validateAndProceed(String p1, String p2, String p3, String p4) {
        // Empty boxes add nothing, so three filled boxes give a length of 3 and only the toast is
        // shown.
        String confirmPin = p1 + p2 + p3 + p4;

        if (confirmPin.length() != 4) {
            Toast.makeText(this, "Please 4 Digit pin.", Toast.LENGTH_SHORT).show();
        } else {
            // Stays empty when the extra is missing; an empty string fails the length test below,
            // so submit then does nothing.
            String previousPin = "";
            if (args != null) {
                if (args.containsKey(KEY_PIN)) {
                    previousPin = args.getString(KEY_PIN);
                }
            }

            // When the extra is absent, null or not four characters, neither branch runs: no
            // dialog and no message.
            if ((previousPin != null) && (previousPin.length() == 4)) {
                if (previousPin.equals(confirmPin)) {
                    showConfirmDialog("ATC", "Would you like to change current pin ?", confirmPin);
                } else {
                    Toast.makeText(this, "Invalid pin entered !", Toast.LENGTH_SHORT).show();

                    // Mismatch example: the extra is "1234" and the typed PIN is "1243". A toast
                    // is shown, then four deletes starting from NONE empty every box and refocus
                    // box one.
                    for (int i = 0; i < 4; i++) {
                        deleteValue();
                    }
                }
            }
        }
    }

    private void showConfirmDialog(String title, String message, final String confirmPin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmPinActivity.this);
        // Neither the back key nor a touch outside closes the dialog, so only the two buttons
        // dismiss it.
        builder.setCancelable(false);

        // Set Dailog Title
        builder.setTitle(title);
        // Set Dailog Message
        builder.setMessage(message);
        // Positive button saves the new pin
        builder.setPositiveButton("chnage pin", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Sends the request before closing the dialog; the result arrives later in
                // onServiceExecutionFinished.
                setAccountPin(confirmPin);
                dialog.dismiss();
            }
        });
        // Negative "Cancel" Button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel keeps the typed digits and leaves focusOn at NONE, so the user can delete
                // or submit again.
                dialog.dismiss();
            }
        });
        // Show Alert Dialog
        builder.create().show();
    }

    public void setAccountPin(String confirmPin) {
        // Saved before sending because the callback needs this value to store the PIN locally.
        strPin = confirmPin;
        try {
            // The body is one JSON object with UserID and AccountPin, for example
            // {"UserID":"42","AccountPin":"1234"}.
            JSONStringer params = new JSONStringer().object()
                    .key("UserID").value(strUserId)
                    .key("AccountPin").value(confirmPin)
                    .endObject();
            ServiceUtils serviceUtils = new ServiceUtils();
            serviceUtils.setOnServiceCompletedListener(this);
            serviceUtils.invokeService("https://coinservice.example/CoinServices/Service1.svc/json/SetAccountPIN", params, REQUEST_SET_ACCOUNT_PIN, true, true);
        } catch (Exception e) {
            // Errors while building or sending are only printed; no toast is shown and the screen
            // stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceExecutionFinished(JSONArray response, int serviceRequestCode, int serviceStatusCode, String serviceError) throws Exception {
        switch (serviceRequestCode) {
            case REQUEST_SET_ACCOUNT_PIN:
                ServiceUtils.closeProgressDialog(mProgressDialog);

                // A null array means the call failed, and serviceError holds the text shown to the
                // user.
                if (response == null) {
                    Toast.makeText(this, serviceError, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onServiceExecutionFinished: empty response received for registration process." + serviceStatusCode);
                } else {
                    for (int i = 0; i < response.length(); i++) {
                        String strResponse = ServiceUtils.getDataFromJsonObj(response.getJSONObject(i), "Response");
                        // Entries whose Response text differs are passed over with no message, and
                        // the screen stays open.
                        if (strResponse.equalsIgnoreCase("Account PIN Set Successfully")) {
                            // Stores the string "true" under the key "true", then the PIN kept in
                            // strPin under the key "strPin".
                            resourceManager.addToSharedPref("true", String.valueOf(true));
                            resourceManager.addToSharedPref("strPin", strPin);

                            Toast.makeText(this, "Pin Changed successfully", Toast.LENGTH_SHORT).show();

                            // Closes this screen after the success toast, returning to whatever
                            // started it.
                            finish();
                        }
                    }
                }
                break;
            default:
                // Any other request code is only logged.
                Log.e(TAG, "onServiceExecutionFinished: No suitable request found");
                break;
        }
    }

    // Which PIN box receives the next digit; NONE once all four are filled
    enum FocusOn {
        NONE, ET_PIN_01, ET_PIN_02, ET_PIN_03, ET_PIN_04,
    }
}
