/*
 * Collects a four-digit PIN from an on-screen keypad and passes it on to
 * ConfirmAccountPinFragment. Each digit tap goes through onClick to setValue, which writes into
 * the slot named by focusOn and moves focusOn one slot forward, while deleteValue moves it back.
 * focusOn is the cursor shared by both methods: ET_PIN_01 to ET_PIN_04 name the slot that takes
 * the next digit, and NONE means all four slots are filled. The check button reads the four slots,
 * and validateAndProceed changes fragment only when they join into exactly four characters.
 */
package crypto.cc.atc.fragments;

import android.app.Activity;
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
import crypto.cc.atc.utils.AppUtils;

public class NewAccountPinFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the same text as the argument key that validateAndProceed writes the PIN under.
     */
    protected static final String KEY_PIN = "pin";

    private static final String TAG = "newPinFragment";

    private ActionBar mActionBar;
    private Activity mActivity;

    private ImageView imgDelete, imgPinBg01, imgPinBg02, imgPinBg03, imgPinBg04, imgCheck;

    private TextView tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight, tvNine, tvZero,
            tvPin01, tvPin02, tvPin03, tvPin04;

    private String strPin1, strPin2, strPin3, strPin4;

    /**
     * Names the slot that receives the next digit; NONE is reached only after the fourth digit is
     * written.
     */
    enum FocusOn {NONE, ET_PIN_01, ET_PIN_02, ET_PIN_03, ET_PIN_04}

    private FocusOn focusOn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_pin, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        // The cast requires the host to be an AppCompatActivity; the action bar is hidden so the
        // keypad screen has no title bar.
        mActionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        mActionBar.hide();

        // Keeps the system keyboard hidden, because digits come only from the keypad views in this
        // layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Views are looked up on the activity, so this works only once the fragment's layout is
        // attached, which is why it runs here and not in onCreateView.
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
        // The cursor starts on the first slot, matching the selected background set on tvPin01 at
        // the end of this method.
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
                // An empty slot gives "", so the joined PIN in validateAndProceed comes out
                // shorter than four characters.
                strPin1 = tvPin01.getText().toString().trim();
                strPin2 = tvPin02.getText().toString().trim();
                strPin3 = tvPin03.getText().toString().trim();
                strPin4 = tvPin04.getText().toString().trim();

                validateAndProceed(strPin1, strPin2, strPin3, strPin4);
                break;
            default:
                Log.e(TAG, "onClick: no match found");
        }
    }

    /**
     * Writes the digit into the slot under the cursor, moves the highlight to the next slot and
     * advances focusOn. For example, with focusOn at ET_PIN_02, tapping 7 puts "7" in slot 2,
     * highlights slot 3 and sets ET_PIN_03. When focusOn is NONE no branch matches, so extra taps
     * are ignored.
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
            // There is no fifth slot, so the highlight is simply removed and the cursor becomes
            // NONE.
            tvPin04.setText(value);

            focusOn = FocusOn.NONE;
            tvPin04.setBackgroundResource(R.drawable.et_pin_bg);
        }
    }

    /**
     * Clears the slot just before the cursor and moves the cursor back onto it, so the next digit
     * overwrites that slot. For example, after entering 1 and 2 the cursor is at ET_PIN_03, and
     * delete clears slot 2 and sets ET_PIN_02. At ET_PIN_01 nothing matches and nothing changes.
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

    private void validateAndProceed(String p1, String p2, String p3, String p4) {
        // setValue puts at most one character in each slot, so a length of 4 means every slot is
        // filled. For example, "1"+"2"+""+"" gives "12", length 2, and the toast is shown.
        String pin = p1 + p2 + p3 + p4;

        if (pin.length() == 4) {
            ConfirmAccountPinFragment confirmAccountPinFragment = new ConfirmAccountPinFragment();

            Bundle args = new Bundle();
            // The PIN reaches the confirm fragment only through this argument bundle.
            args.putString("pin", pin);
            confirmAccountPinFragment.setArguments(args);

            Log.e(TAG, "validateAndProceed: pin entered");

            AppUtils.changeFragment(getActivity(), confirmAccountPinFragment);
        } else {
            Toast.makeText(getActivity(), "Pin should be 4 digit long.", Toast.LENGTH_SHORT).show();
        }
    }
}
