/*
 * Collects a four-digit PIN from an on-screen keypad and checks it with a remote service before
 * opening the home screen. Digit and delete taps go through onClick, which moves a FocusOn cursor
 * across four display boxes in setValue and deleteValue. The check button joins the boxes and,
 * through validateAndProceed and verifyPin, posts the PIN together with the user ID read from
 * shared preferences. The answer arrives later in onServiceExecutionFinished, matched by request
 * code, which closes the progress dialog and either finishes the host activity and starts
 * HomeActivity or shows an error toast. The views and the user ID are loaded in onActivityCreated
 * and must be in place before any click arrives.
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
import crypto.cc.atc.utils.AppUtils;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import org.json.JSONArray;
import org.json.JSONStringer;

/**
 * Fragment to verify pin.
 *
 */
public class VerifyAccountPinFragment extends Fragment implements View.OnClickListener, OnServiceFinishedListener {

    private static final String TAG = "newPinFragment";

    /**
     * Request code attached to the verification call in verifyPin and matched again in
     * onServiceExecutionFinished to recognise its reply, so both places must use this same
     * constant.
     */
    private static final int REQUEST_SET_ACCOUNT_PIN = 10;

    private Activity mActivity = null;
    private ActionBar mActionBar = null;

    private Bundle args = null;
    private TextView tv_Swipe, tvZero, tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight, tvNine;
    private TextView tvPin01, tvPin02, tvPin03, tvPin04;
    private ImageView imgCheck, imgDelete;
    private String strPin1, strPin2, strPin3, strPin4;
    /**
     * Cursor over the four PIN boxes: names the box the next digit goes into, or NONE once all
     * four are filled.
     */
    private FocusOn focusOn;
    private static String strPin = "";
    /**
     * Set from the value returned by ServiceUtils.showProgressDailog in verifyPin and closed when
     * the service reply arrives.
     */
    private ProgressDialog mProgressDialog;

    private ImageView imgPinBg01, imgPinBg02, imgPinBg03, imgPinBg04;

    private String strUserId, strFirstName, strLastName, strMobileNo, strEmail;

    private DeviceResourceManager resourceManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_pin, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the host activity rather than the fragment's own view, which
        // works because onActivityCreated runs after onCreateView has attached the inflated
        // layout.
        mActivity = getActivity();

        // The cast requires the host to be an AppCompatActivity; the action bar is hidden while
        // the keypad is shown.
        mActionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        mActionBar.hide();

        resourceManager = new DeviceResourceManager(mActivity);

        getActivity()
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Empty string when no user ID is stored, in which case verifyPin shows an error toast
        // instead of calling the service.
        strUserId = resourceManager.getDataFromSharedPref("UserID", "");

        tv_Swipe = (TextView) mActivity.findViewById(R.id.tv_swipe);
        tv_Swipe.setOnClickListener(this);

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
        // Entry starts at the first box, which is highlighted at the end of this method to match.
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

        // Each digit key calls setValue with its character; delete and check act on whatever the
        // boxes already hold.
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

                // Texts are trimmed before joining, so validateAndProceed sees only the digits.
                strPin1 = tvPin01.getText().toString().trim();
                strPin2 = tvPin02.getText().toString().trim();
                strPin3 = tvPin03.getText().toString().trim();
                strPin4 = tvPin04.getText().toString().trim();

                validateAndProceed(strPin1, strPin2, strPin3, strPin4);

                break;

            case R.id.tv_swipe:
                // Leaves PIN entry without verifying, handing a new BitcoinWalletFragment to
                // AppUtils.changeFragment.
                AppUtils.changeFragment(getActivity(),new BitcoinWalletFragment());
                break;

            default:
                Log.e(TAG, "onClick: no match found");
                break;
        }

    }

    /**
     * Display entered value in next or previous field based on entry
     *
     * @param value string value of pin entry
     */
    private void setValue(String value) {

        // Writes the digit into the focused box, moves the highlight to the next box and advances
        // focusOn. For example, with focus on ET_PIN_02, pressing 7 sets box 2 to "7" and focus
        // becomes ET_PIN_03. Once focus is NONE no branch matches, so extra digits are ignored
        // until a delete.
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
     * Remove entered value from pin if entered mistake occurs.
     */
    private void deleteValue() {

        // focusOn points at the next empty box, so delete clears the box before it. After entering
        // 1 and 2 focus is ET_PIN_03, and delete empties box 2 and sets focus to ET_PIN_02. From
        // NONE it clears box 4; at ET_PIN_01 no branch runs.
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
     * Validates entered pin and proceeds further based on result
     *
     * @param p1 first position of entered pin
     * @param p2 second position of entered pin
     * @param p3 third position of entered pin
     * @param p4 forth position of entered pin
     */
    private void validateAndProceed(String p1, String p2, String p3, String p4) {

        // Each box holds at most one digit, so the joined length is 4 only when all four are
        // filled. For example "1"+"2"+""+"" gives length 2, and the toast is shown instead.
        String confirmPin = p1 + p2 + p3 + p4;
        if (confirmPin.length() == 4) {
            verifyPin(confirmPin);
        } else {
            Toast.makeText(mActivity, "Please enter your pin.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Service call for pin verification
     *
     * @param confirmPin entered pin value
     */
    public void verifyPin(String confirmPin) {

        // A missing or empty stored user ID stops the request before any dialog is shown.
        if (strUserId != null && !strUserId.isEmpty() && strUserId.length() > 0) {

            try {

                // The request body is a JSON object with UserID and AccountPin keys, both sent as
                // strings.
                JSONStringer pinJSON = new JSONStringer().object().key("UserID").value(strUserId).key("AccountPin").value(confirmPin).endObject();

                ServiceUtils serviceUtils = new ServiceUtils();
                // Registering this fragment before invoking the service is what routes the reply
                // to onServiceExecutionFinished.
                serviceUtils.setOnServiceCompletedListener(this);

                // The field is reassigned from the return value, so onServiceExecutionFinished
                // closes the dialog that is actually shown.
                mProgressDialog = ServiceUtils.showProgressDailog(mActivity, "ATC Coin", "Verifying Pin ...", false, mProgressDialog);

                // Sends pinJSON tagged with REQUEST_SET_ACCOUNT_PIN; the result comes back later
                // through the listener, not from this call.
                serviceUtils.invokeService("https://wallet-service.example/CoinServices/Service1.svc/json/VerifySetAccount", pinJSON, REQUEST_SET_ACCOUNT_PIN, true, true);

            } catch (Exception e) {
                // Any failure while building the JSON or starting the call is only printed, and no
                // toast is shown.
                e.printStackTrace();
            }

        } else {
            Toast.makeText(mActivity, "Cant comminucate with server, please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onServiceExecutionFinished(JSONArray response, int serviceRequestCode, int serviceStatusCode, String serviceError) throws Exception {

        // Replies are told apart by the request code that verifyPin passed to invokeService.
        switch (serviceRequestCode) {
            case REQUEST_SET_ACCOUNT_PIN:

                // The dialog is closed first, so it goes away on both the error path and the
                // success path.
                ServiceUtils.closeProgressDialog(mProgressDialog);

                // A null array means no usable reply; serviceError is shown to the user and the
                // status code is logged.
                if (response == null) {
                    Toast.makeText(mActivity, serviceError, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onServiceExecutionFinished: empty response received for registration process." + serviceStatusCode);
                    break;
                }

                for (int i = 0; i < response.length(); i++) {

                    // Success is detected only by the Response field matching the success text,
                    // ignoring case. Any other text in an array element shows the invalid-PIN
                    // toast. On a match the host activity is finished and HomeActivity is started.
                    if (ServiceUtils.getDataFromJsonObj(response.getJSONObject(i), "Response").equalsIgnoreCase("Pin Verified Successfully")) {
                        mActivity.finish();
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(mActivity, "Please enter valid pin.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                Log.e(TAG, "onServiceExecutionFinished: No suitable request found");
                break;
        }

    }

    /**
     * Specifies five entry point for pin
     */
    enum FocusOn {
        /**
         * Means all four boxes are filled; in this state setValue ignores digits and deleteValue
         * clears box 4.
         */
        NONE,
        ET_PIN_01,
        ET_PIN_02,
        ET_PIN_03,
        ET_PIN_04
    }
}
