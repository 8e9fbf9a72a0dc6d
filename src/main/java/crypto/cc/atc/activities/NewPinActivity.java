/*
 * Collects a four-digit PIN from an on-screen keypad and hands it to ConfirmPinActivity. Each
 * digit or delete tap goes through onClick, which calls setValue or deleteValue. Both methods read
 * and advance the shared focusOn cursor, which names the box that takes the next digit and decides
 * which box is drawn with the selected background. The check image gathers the text of the four
 * boxes, and validateAndProceed opens the confirmation screen only when that text joins to exactly
 * four characters. The cursor is placed on the first box in onCreate, so onCreate must run before
 * any tap is handled.
 */
package crypto.cc.atc.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import crypto.cc.atc.R;
import crypto.cc.atc.utils.DeviceResourceManager;

public class NewPinActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_SET_ACCOUNT_PIN = 10;
    private static final String TAG = "newPinFragment";
    /**
     * Extra key under which the entered PIN is put into the Intent for ConfirmPinActivity; it is
     * protected rather than private, so other classes in this package can refer to it.
     */
    protected static final String KEY_PIN = "pin";
    /**
     * Cursor over the PIN boxes, using ChangePinActivity's FocusOn values: ET_PIN_01 to ET_PIN_04
     * mark the box that receives the next digit, and NONE means all four boxes are filled.
     */
    private ChangePinActivity.FocusOn focusOn;
    private ImageView imgCheck, imgDelete, imgPinBg01, imgPinBg02, imgPinBg03, imgPinBg04;
    private TextView tv_Swipe, tvZero, tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight, tvNine;
    private TextView tvPin01, tvPin02, tvPin03, tvPin04;
    private String strPin1, strPin2, strPin3, strPin4;
    private ActionBar mActionBar;
    private Activity mActivity;
    private Bundle args = null;
    private ProgressDialog mProgressDialog;
    private static String strPin = "";
    private DeviceResourceManager resourceManager = null;
    private String strUserId, strEmail, strFirstName, strLastName, strMobileNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_pin);

        resourceManager = new DeviceResourceManager(this);
        // Keeps the soft keyboard hidden, because digits come only from the on-screen keypad
        // TextViews.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Read under the same "UserID" key that StartActivity writes after a successful login; it
        // defaults to an empty string when the key is absent.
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
        // The cursor starts on the first box, which matches the selected background given to
        // tvPin01 at the end of onCreate.
        focusOn = ChangePinActivity.FocusOn.ET_PIN_01;
        tvPin02 = (TextView) findViewById(R.id.et_newPin_pin02);
        tvPin03 = (TextView) findViewById(R.id.et_newPin_pin03);
        tvPin04 = (TextView) findViewById(R.id.et_newPin_pin04);

        imgCheck = (ImageView) findViewById(R.id.img_newPin_check);
        imgCheck.setOnClickListener(this);
        imgDelete = (ImageView) findViewById(R.id.img_newPin_delete);
        imgDelete.setOnClickListener(this);


        // Only the box under the cursor carries et_pin_bg_selected; setValue and deleteValue move
        // this highlight whenever they move the cursor.
        tvPin01.setBackgroundResource(R.drawable.et_pin_bg_selected);
    }

    @Override
    public void onClick(View v) {
        // Taps are routed by view id to setValue, deleteValue or, for the check image, validation;
        // ids without a case are only logged.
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
                // The PIN is read back from the boxes rather than tracked separately, so exactly
                // what the boxes show is what gets validated.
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
                break;

        }
    }

    enum FocusOn {
        NONE, ET_PIN_01, ET_PIN_02, ET_PIN_03, ET_PIN_04
    }

    /**
     * Writes the digit into the box under the cursor, then moves the cursor and the highlight to
     * the next box. After the fourth box the cursor becomes NONE and no branch matches, so further
     * digits are ignored until delete is pressed. Example: typing 7 then 3 fills boxes 1 and 2 and
     * leaves the cursor on ET_PIN_03.
     */
    private void setValue(String value) {

        if (focusOn.equals(ChangePinActivity.FocusOn.ET_PIN_01)) {
            tvPin01.setText(value);
            tvPin02.requestFocus();
            tvPin01.setBackgroundResource(R.drawable.et_pin_bg);
            tvPin02.setBackgroundResource(R.drawable.et_pin_bg_selected);

            focusOn = ChangePinActivity.FocusOn.ET_PIN_02;
        } else if (focusOn.equals(ChangePinActivity.FocusOn.ET_PIN_02)) {
            tvPin02.setText(value);
            tvPin03.requestFocus();
            tvPin02.setBackgroundResource(R.drawable.et_pin_bg);
            tvPin03.setBackgroundResource(R.drawable.et_pin_bg_selected);
            focusOn = ChangePinActivity.FocusOn.ET_PIN_03;
        } else if (focusOn.equals(ChangePinActivity.FocusOn.ET_PIN_03)) {
            tvPin03.setText(value);
            tvPin04.requestFocus();
            tvPin03.setBackgroundResource(R.drawable.et_pin_bg);
            tvPin04.setBackgroundResource(R.drawable.et_pin_bg_selected);
            focusOn = ChangePinActivity.FocusOn.ET_PIN_04;
        } else if (focusOn.equals(ChangePinActivity.FocusOn.ET_PIN_04)) {
            tvPin04.setText(value);
            focusOn = ChangePinActivity.FocusOn.NONE;
            tvPin04.setBackgroundResource(R.drawable.et_pin_bg);

        }
    }

    /**
     * Clears the box just before the cursor, which holds the last digit typed, and moves the
     * cursor back onto it. Example: with boxes 1 and 2 filled, the cursor is ET_PIN_03, so delete
     * empties tvPin02 and sets ET_PIN_02. With the cursor on ET_PIN_01 no branch runs and nothing
     * changes.
     */
    private void deleteValue() {
        // NONE means all four boxes are filled, so the fourth box is the one cleared.
        if (focusOn.equals(ChangePinActivity.FocusOn.NONE)) {
            tvPin04.setText("");
            tvPin04.setBackgroundResource(R.drawable.et_pin_bg_selected);
            focusOn = ChangePinActivity.FocusOn.ET_PIN_04;


        } else if (focusOn.equals(ChangePinActivity.FocusOn.ET_PIN_04)) {
            tvPin03.setText("");
            focusOn = ChangePinActivity.FocusOn.ET_PIN_03;
            tvPin03.setBackgroundResource(R.drawable.et_pin_bg_selected);
            tvPin04.setBackgroundResource(R.drawable.et_pin_bg);

        } else if (focusOn.equals(ChangePinActivity.FocusOn.ET_PIN_03)) {
            tvPin02.setText("");
            focusOn = ChangePinActivity.FocusOn.ET_PIN_02;
            tvPin02.setBackgroundResource(R.drawable.et_pin_bg_selected);
            tvPin03.setBackgroundResource(R.drawable.et_pin_bg);
        } else if (focusOn.equals(ChangePinActivity.FocusOn.ET_PIN_02)) {
            tvPin01.setText("");
            focusOn = ChangePinActivity.FocusOn.ET_PIN_01;
            tvPin01.setBackgroundResource(R.drawable.et_pin_bg_selected);
            tvPin02.setBackgroundResource(R.drawable.et_pin_bg);
        }

    }


    /**
     * setValue puts at most one digit in each box, so the trimmed texts join to length 4 only when
     * every box is filled. For example, 1, 2, 3 and an empty fourth box give "123", which has
     * length 3, so only the toast is shown.
     */
    private void validateAndProceed(String pin1, String pin2, String pin3, String pin4) {
        String confirmPin = pin1 + pin2 + pin3 + pin4;
        if (confirmPin.length() == 4) {
            // finish() only schedules this activity's removal, so the lines below still run and
            // start the confirmation screen; pressing back from there does not return to this
            // keypad.
            finish();
            Bundle args = new Bundle();
            args.putString(KEY_PIN, confirmPin);
            Intent intent = new Intent(NewPinActivity.this, ConfirmPinActivity.class);
            intent.putExtras(args);
            startActivity(intent);

        } else {
            Toast.makeText(NewPinActivity.this, "Please 4 Digit pin.", Toast.LENGTH_SHORT).show();
        }
    }
}
