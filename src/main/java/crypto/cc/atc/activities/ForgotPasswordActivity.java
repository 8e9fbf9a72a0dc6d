/*
 * Lets a user ask for a password reset by email. onCreate binds the email field, the reset button
 * and the error label, and a button click runs validateAndSend. That method checks the trimmed
 * address, shows a progress dialog, builds a one-key JSON body and posts it through ServiceUtils
 * with REQUEST_FORGOT. The reply arrives in onServiceExecutionFinished, which closes the same
 * dialog and shows either the service error or the server's message in the error label. The
 * pdialog field links the request to its callback, so a request must be sent before the callback
 * can close it.
 */
package crypto.cc.atc.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import crypto.cc.atc.R;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.utils.CommonUtils;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;
import crypto.cc.atc.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, OnServiceFinishedListener {

    private String TAG = ForgotPasswordActivity.class.getSimpleName();

    /**
     * Holds the JSON body of the latest request and is rebuilt on each validated send.
     */
    private JSONStringer params = null;
    /**
     * Request code echoed back in the callback; the callback's switch handles only this value and
     * just logs any other code.
     */
    private static final int REQUEST_FORGOT = 0;

    private EditText etEmail;

    private Button btnResetPass;

    private TextView tvErrorText;

    /**
     * Opened in validateAndSend and closed in the callback; each new request replaces the
     * reference.
     */
    private ProgressDialog pdialog;

    private String strEmail;



    private ActionBar mActionBar = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar is called before setContentView and used without a null check, so
        // the activity's theme has to provide an action bar or this line throws.
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.title_forgotPassword_fragment));

        setContentView(R.layout.fragment_forgot_password);

        etEmail = (EditText) findViewById(R.id.et_resetPassword_email);

        btnResetPass = (Button) findViewById(R.id.btn_resetPassword_resetPass);
        btnResetPass.setOnClickListener(this);

        tvErrorText = (TextView) findViewById(R.id.tv_txtError);
    }

    /**
     * Handles the click events on the views of this screen.
     *
     * @param v : View on which click event occurred.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_resetPassword_resetPass:
                validateAndSend();
                break;
            default:
                Log.e(TAG, "onClick: switch default statement executed");
                break;
        }
    }

    /**
     * validating the email for valid format.
     * if successful then continuing to execute forgot password service.
     */
    public void validateAndSend() {
        // Trimming means input made only of spaces counts as empty and reaches the "Please provide
        // email address." branch.
        strEmail = etEmail.getText().toString().trim();

        if (strEmail.length() > 0) {
            if (!ValidationUtils.isValidEmail(strEmail)) {
                tvErrorText.setText("Invalid email format.");
            } else {
                pdialog = CommonUtils.showProgressDialog(this, "Requesting...");
                // Touches outside the dialog do not dismiss it, so it stays up until the callback
                // closes it.
                pdialog.setCanceledOnTouchOutside(false);
                try {
                    params = new JSONStringer()
                            .object()
                            .key("EmailID").value(strEmail)
                            .endObject();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the JSON cannot be built, the method returns before any service call, so
                    // no callback follows.
                    Toast.makeText(this, "Can't communicate with the server.", Toast.LENGTH_SHORT).show();
                    return;
                }

                /*
                *  On this step, service of forgot password would be executed to get Your password
                */
                ServiceUtils serviceUtils = new ServiceUtils();
                // Registering this activity as listener routes the reply to
                // onServiceExecutionFinished, tagged with REQUEST_FORGOT.
                serviceUtils.setOnServiceCompletedListener(this);
                serviceUtils.invokeService("https://coinwallet.example/ATCCoinServices/Service1.svc/json/ForgotPassword", params,
                        REQUEST_FORGOT, true, true);
            }
        } else {
            tvErrorText.setText("Please provide email address.");
        }
    }

    /**
     * Receives callback after executing the service.
     *
     * @param response          : contains the JSONArray Received.
     * @param serviceRequestCode : request code passed when invoking the service.
     * @param serviceStatusCode : status code returns from http connection
     * @param serviceError      : contains the error text.
     */
    @Override
    public void onServiceExecutionFinished(JSONArray response, int serviceRequestCode, int serviceStatusCode, String serviceError) throws Exception {
        JSONObject jObject;
        switch (serviceRequestCode) {
            case REQUEST_FORGOT:
                // The dialog is closed before the response is inspected, so it goes away on both
                // success and failure.
                ServiceUtils.closeProgressDialog(pdialog);
                // A null response means the call failed, and the serviceError text is shown as it
                // is.
                if (response == null) {
                    tvErrorText.setText(serviceError);
                } else {
                    DeviceResourceManager resourceManager = new DeviceResourceManager(this);
                    // Each element's Message overwrites the label, so with several elements only
                    // the last message stays visible; an empty array leaves the label unchanged.
                    for (int i = 0; i < response.length(); i++) {
                        jObject = response.getJSONObject(i);
                        String msg = ServiceUtils.getDataFromJsonObj(jObject, "Message");
                        tvErrorText.setText(msg);
                    }
                }
                break;
            default:
                Log.e(TAG, "onServiceExecutionFinished: no suitable service request found.");
                break;
        }
    }
}
