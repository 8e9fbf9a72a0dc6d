/*
 * Runs a wallet registration screen made of email, password and confirm-password fields. Pressing
 * the button runs Validation. It requires all three fields, requires the two passwords to match,
 * and shows a warning dialog for passwords shorter than four characters; otherwise it registers
 * straight away. doRegister posts the email and password to the RegisterUser service. The service
 * answers through onServiceExecutionFinished, which puts the server's message, with its last three
 * characters removed, into the error text view.
 */
package crypto.cc.atc.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import crypto.cc.atc.R;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class CreateWalletFragment extends Fragment implements View.OnClickListener, OnServiceFinishedListener {

    /**
     * Request code handed back to onServiceExecutionFinished to identify the registration
     * response.
     */
    private static final int REQUEST_REGISTER_SERVICE = 0;
    private Button btnLogin;
    private EditText et_email, et_password, et_confirm_pass;
    private TextView tvErrorText;
    private TextView tvForgotPassword;
    private Activity mActivity;
    private View mView;
    private ActionBar mActionBar;
    private CheckBox chkShowPass;
    /**
     * Filled by Validation from the text fields; showDialog's NO handler and doRegister later read
     * these saved values rather than the current field text.
     */
    String Email;
    String Password,ConfirmPass;

    private ProgressDialog pdialog;
    private String TAG = "CreateWalletFragment";
    private JSONStringer params = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_wallet, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

        mActionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        mActionBar.setTitle(getString(R.string.title_createWallet_fragement));

        et_email = (EditText) mActivity.findViewById(R.id.et_email);

        et_password = (EditText) mActivity.findViewById(R.id.et_password);

        et_confirm_pass = (EditText) mActivity.findViewById(R.id.et_confirm_password);

        tvErrorText = (TextView) mActivity.findViewById(R.id.tv_txtError);

        btnLogin = (Button) mActivity.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_login:
                Validation();
                break;
        }
    }

    /**
     * Checks run in this order: any empty field shows a message and a toast; unequal passwords
     * show a mismatch message; a password under four characters opens the warning dialog; anything
     * else registers. For example, "abc"/"abc" opens the dialog, and "abcd"/"abcd" registers at
     * once.
     */
    public void Validation() {
        Email = et_email.getText().toString();
        Password = et_password.getText().toString();
        ConfirmPass = et_confirm_pass.getText().toString();

        if (Email.length() > 0 && Password.length() > 0 && ConfirmPass.length() > 0) {
            if (!ConfirmPass.equals(Password)) {
                tvErrorText.setText("Password is Not Matching!!!");
            } else {
                // The passwords are equal by this point, so both length tests always give the same
                // result.
                if (Password.length() < 4 && ConfirmPass.length() < 4) {
                    showDialog();
                } else {
                    doRegister();
                }
            }
        } else {
            tvErrorText.setText("Please fill All Details!!");
            Toast.makeText(getActivity(),
                    "Please fill All Details!!", Toast.LENGTH_SHORT).show();
        }
    }

    public void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle("ATC Coin");

        builder.setMessage("The selected password is too weak to secure funds.We strongly suggest you select a different one.Would you like to define a new password?");

        builder.setCancelable(true);

        // Only closes the dialog, so the user can edit the fields and press the button again.
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Declining to choose a new password registers with the weak one
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Checks the saved pair again before registering, since registering here skips
                // Validation.
                if (ConfirmPass.equals(Password)) {
                    doRegister();
                } else {
                    Toast.makeText(getActivity(), "Password not matched", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    public void doRegister() {
        try {
            // Sends empty first and last names, RegURl "1", and the email and password captured by
            // Validation.
            params = new JSONStringer().object().key("FirstName").value("").key("LastName").value("")
                    .key("EmailID").value(Email)
                    .key("Password").value(Password)
                    .key("RegURl").value("1")
                    .endObject();

        } catch (Exception e) {
            // If the JSON body cannot be built, a toast is shown and no request is made.
            e.printStackTrace();
            Toast.makeText(mActivity,
                    "Can't communicate with the server.", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        ServiceUtils serviceUtils = new ServiceUtils();
        serviceUtils.setOnServiceCompletedListener(CreateWalletFragment.this);
        serviceUtils.invokeService("https://wallet.example/WalletServices/Service1.svc/json/RegisterUser", params,
                REQUEST_REGISTER_SERVICE, true, true);


    }

    @Override
    public void onServiceExecutionFinished(JSONArray response, int serviceRequestCode, int serviceStatusCode, String serviceError) throws JSONException {
        switch (serviceRequestCode) {
            case REQUEST_REGISTER_SERVICE:
                ServiceUtils.closeProgressDialog(pdialog);
                // A null response means the call failed; serviceError is shown in the error text
                // view.
                if (response == null) {
                    tvErrorText.setText(serviceError);
                    return;
                }
                DeviceResourceManager resourceManager = new DeviceResourceManager(
                        getActivity());

                String msg;
                // Each entry overwrites the text view, so only the last message stays visible. The
                // substring below needs a message of at least three characters; a 10-character
                // message is shown as its first 7.
                for (int i = 0; i < response.length(); i++) {
                    msg = ServiceUtils.getDataFromJsonObj(response.getJSONObject(i), "Response");
                    // The server appends three trailing characters to the message
                    msg = msg.substring(0, msg.length() - 3);
                    tvErrorText.setText(msg);

                }
                break;
            default:
                Log.e(TAG, "onServiceExecutionFinished: no suitable service request found.");
        }
    }

}
