/*
 * Runs a four-digit PIN confirmation screen with its own on-screen keypad. Each digit tap fills
 * the next of four single-digit text views, and the focusOn state records which slot comes next.
 * Delete steps that state back one slot. The check button joins the four digits and compares them
 * with the "pin" argument; if they match, the PIN and the user ID stored in shared preferences are
 * posted to the SetAccountPIN service. The service answers through onServiceExecutionFinished,
 * which on the success message saves the PIN and opens HomeActivity. onActivityCreated must bind
 * the views and set focus to the first slot before any click can be handled.
 */
package crypto.cc.atc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import crypto.cc.atc.R;
import crypto.cc.atc.activities.HomeActivity;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import org.json.JSONArray;
import org.json.JSONStringer;

public class ConfirmAccountPinFragment extends Fragment implements View.OnClickListener, OnServiceFinishedListener {

    private final static String TAG = "newPinFragment";

    private Activity mActivity;

    /**
     * Keypad keys, one per digit, and all share this fragment's onClick.
     */
    private TextView tvZero, tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight, tvNine;
    private ImageView imgDelete, imgCheck;
    private ImageView imgPinBg01, imgPinBg02, imgPinBg03, imgPinBg04;

    private TextView tvPin01, tvPin02, tvPin03, tvPin04;
    /**
     * Slot that the next digit goes into; NONE means all four slots are filled and further digits
     * are ignored.
     */
    private FocusOn focusOn;
    private String strPin1;
    private String strPin2;
    private String strPin3;
    private String strPin4;

    private TextView tv_error;
    private ActionBar mActionBar;

    /**
     * Passed to invokeService and handed back to onServiceExecutionFinished, which uses it to pick
     * how to handle the response.
     */
    private final static int REQUEST_SET_ACCOUNT_PIN = 10;

    /**
     * Keeps the confirmed PIN between validateAndProceed and the service callback, which saves it;
     * being static, it is shared by every instance of this fragment.
     */
    private static String strPin = "";

    private Bundle args = null;
    private DeviceResourceManager resourceManager = null;

    private String strUserId, strFirstName, strLastName, strEmail,strMobileNo;
    private ProgressDialog mProgressDialog;

    /**
     * Declared in slot order; setValue moves forward through it and deleteValue moves back.
     */
    enum FocusOn {
        NONE, ET_PIN_01, ET_PIN_02, ET_PIN_03, ET_PIN_04;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirm_account_pin, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        resourceManager = new DeviceResourceManager(mActivity);
        // Falls back to an empty string when no user ID is stored, and that value is then sent in
        // the request body.
        strUserId = resourceManager.getDataFromSharedPref("UserID", "");
        tv_error = (TextView) mActivity.findViewById(R.id.tv_txtError);

        // The cast requires the host activity to be an AppCompatActivity.
        mActionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        mActionBar.hide();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        tvZero = (TextView) mActivity.findViewById(R.id.tv_newPin_00);
        tvZero.setOnClickListener(this);

        tvOne = (TextView) mActivity.findViewById(R.id.tv_newPin_01);
        tvOne.setOnClickListener(this);

        tvTwo = (TextView) mActivity.findViewById(R.id.tv_newPin_02);
        tvTwo.setOnClickListener(this);

        tvThree = (TextView) mActivity.findViewById(R.id.tv_newPin_03);
        tvThree.setOnClickListener(this);

        tvFour = (TextView) mActivity.findViewById(R.id.tv_newPin_04);
        tvFour.setOnClickListener(this);

        tvFive = (TextView) mActivity.findViewById(R.id.tv_newPin_05);
        tvFive.setOnClickListener(this);

        tvSix = (TextView) mActivity.findViewById(R.id.tv_newPin_06);
        tvSix.setOnClickListener(this);

        tvSeven = (TextView) mActivity.findViewById(R.id.tv_newPin_07);
        tvSeven.setOnClickListener(this);

        tvEight = (TextView) mActivity.findViewById(R.id.tv_newPin_08);
        tvEight.setOnClickListener(this);

        tvNine = (TextView) mActivity.findViewById(R.id.tv_newPin_09);
        tvNine.setOnClickListener(this);

        tvPin01 = (TextView) mActivity.findViewById(R.id.et_newPin_pin01);
        // Input starts at the first slot, and the highlight set at the end of this method matches
        // it.
        focusOn = FocusOn.ET_PIN_01;

        tvPin02 = (TextView) mActivity.findViewById(R.id.et_newPin_pin02);

        tvPin03 = (TextView) mActivity.findViewById(R.id.et_newPin_pin03);

        tvPin04 = (TextView) mActivity.findViewById(R.id.et_newPin_pin04);

        imgCheck = (ImageView) mActivity.findViewById(R.id.img_newPin_check);
        imgCheck.setOnClickListener(this);

        imgDelete = (ImageView) mActivity.findViewById(R.id.img_newPin_delete);
        imgDelete.setOnClickListener(this);

        tvPin01.setBackgroundResource(R.drawable.et_pin_bg_selected);
    }

    @Override
    public void onClick(View v) {
        // Maps each key's view id to its digit; delete and check have their own handling.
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
                // Reads the slots at the moment check is pressed; an unfilled slot gives an empty
                // string.
                strPin1 = tvPin01.getText().toString().trim();
                strPin2 = tvPin02.getText().toString().trim();
                strPin3 = tvPin03.getText().toString().trim();
                strPin4 = tvPin04.getText().toString().trim();

                validateAndProceed(strPin1, strPin2, strPin3, strPin4);
                break;

            default:
                Log.e(TAG, "onClick: no match found");

                break;
        }
    }

    /**
     * Writes the digit into the focused slot, moves the highlight and focus to the next slot, and
     * from the fourth slot sets focus to NONE. Typing 1, 2, 3, 4 moves focus ET_PIN_01 → 02 → 03 →
     * 04 → NONE, and a fifth digit matches no branch and changes nothing.
     */
    private void setValue(final String value) {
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
     * Focus points at the next empty slot, so delete clears the slot just before it and moves
     * focus back there. After typing "12", focus is ET_PIN_03, so delete clears slot 2 and focus
     * becomes ET_PIN_02. At ET_PIN_01 nothing happens.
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

    private void validateAndProceed(final String p1, final String p2, final String p3, final String p4) {
        // The pin entered on the previous screen is passed in the fragment arguments
        String newPin = getArguments().getString("pin", "");

        // With an empty argument the method only prints a stack trace; nothing is shown to the
        // user and no request is sent.
        if (newPin.isEmpty()) {
            try {
                throw new Exception("Received empty pin from newAccountPin.class fragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty slot adds nothing, so "1", "2", "", "" gives "12". Its length of 2 fails
            // the next check even if the saved pin were "12".
            String confirmPin = p1 + p2 + p3 + p4;

            if (confirmPin.length() == 4 && newPin.equals(confirmPin)) {
                // Saved here so the callback can store it once the server confirms.
                strPin = confirmPin;
                setAccountPin(confirmPin);
            } else {
                tv_error.setText("Invalid pin entered !");
            }
        }
    }

    /**
     * Sends {"UserID": strUserId, "AccountPin": confirmPin} with REQUEST_SET_ACCOUNT_PIN as the
     * request code. The result comes back through onServiceExecutionFinished, because this
     * fragment registers itself as the listener. A failure while building the request is only
     * printed.
     */
    public void setAccountPin(String confirmPin) {
        try {
            JSONStringer post = new JSONStringer().object().key("UserID")
                    .value(strUserId).key("AccountPin").value(confirmPin)
                    .endObject();
            ServiceUtils serviceUtils = new ServiceUtils();
            serviceUtils.setOnServiceCompletedListener(this);
            serviceUtils.invokeService(
                    "https://wallet.example/WalletServices/Service1.svc/json/SetAccountPIN", post,
                    REQUEST_SET_ACCOUNT_PIN, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceExecutionFinished(JSONArray response,
                                           int serviceRequestCode, int serviceStatusCode, String serviceError)
            throws Exception {
        switch (serviceRequestCode) {
            case REQUEST_SET_ACCOUNT_PIN:
                ServiceUtils.closeProgressDialog(mProgressDialog);
                // A null response means the call failed; serviceError is shown as a toast and
                // nothing is saved.
                if (response == null) {
                    Toast.makeText(mActivity, serviceError, Toast.LENGTH_SHORT)
                            .show();
                    Log.e(TAG, "onServiceExecutionFinished: empty response received for registration process." + serviceStatusCode);
                    return;
                }
                // Checks the "Response" field of every returned object. Each one equal to the
                // success text, ignoring case, saves the flag and the PIN and then starts
                // HomeActivity.
                for (int i = 0; i < response.length(); i++) {
                    String msg = ServiceUtils.getDataFromJsonObj(response.getJSONObject(i), "Response");
                    if (msg.equalsIgnoreCase("Account PIN Set Successfully")) {
                        // Saves the value "true" under the key "true", and the PIN under the key
                        // "strPin".
                        resourceManager.addToSharedPref("true", "true");
                        resourceManager.addToSharedPref("strPin", strPin);

                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            default:
                Log.e(TAG, "onServiceExecutionFinished: No suitable request found");
        }
    }
}
