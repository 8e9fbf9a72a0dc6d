/*
 * Signs the user in with an ID and password. onCreate binds the form; a Continue click runs
 * Validate, which stores both inputs in the ID and Password fields and calls Login when both are
 * non-empty. Login builds the JSON body, shows a progress dialog and posts the request with
 * REQUEST_LOGIN_SERVICE, while the forgot-password link opens ForgotPasswordActivity instead.
 * onServiceExecutionFinished closes the dialog and, when IsLogin is true, saves the returned
 * profile values to shared preferences, finishes this screen and opens MainActivity; otherwise it
 * shows the server's message.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import crypto.cc.atc.R;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.utils.CommonUtils;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ManualEntryActivity extends AppCompatActivity implements View.OnClickListener,OnServiceFinishedListener {

    private String TAG = ManualEntryActivity.class.getSimpleName();
    private JSONStringer params = null;
    /**
     * Request code echoed back in the callback, where it is the only code handled.
     */
    private static final int REQUEST_LOGIN_SERVICE = 0;

    EditText et_wallet_id, et_password;
    TextView tverror, tv_manually, tv_forgot_password;
    private Button btn_Continue;
    private ActionBar mActionBar = null;
    private ProgressDialog pdialog;
    private Activity mActivity;

    /**
     * Set by Validate and read by Login, so Login depends on Validate having run first.
     */
    String ID, Password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_manual_entry);
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.title_manual_entry_activity));
        et_wallet_id=(EditText)findViewById(R.id.et_walletid);
        et_password=(EditText)findViewById(R.id.et_password);
        btn_Continue=(Button)findViewById(R.id.btn_continue);
        tverror=(TextView)findViewById(R.id.tv_txtError);
        tv_forgot_password=(TextView)findViewById(R.id.tv_forget_password);
        btn_Continue.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);



    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_continue:
                Validate();
                break;
            case R.id.tv_forget_password:
                Intent intent = new Intent(ManualEntryActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                Log.e(TAG, "onClick: switch default statement executed");
                break;
        }
    }
    public void Validate() {
        ID = et_wallet_id.getText().toString();
        Password = et_password.getText().toString();
        // Input is not trimmed, so a field containing only spaces counts as filled.
        if (ID.length() > 0  && Password.length() > 0) {
            Login();
        } else {
            tverror.setText("Please fill details!!");
        }
    }

    public void Login() {
        try {
            params = new JSONStringer()
                    .object()
                    .key("EmailID").value(ID)
                    .key("Password").value(Password)
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Can't communicate with the server.", Toast.LENGTH_SHORT).show();
            // Returning here means no dialog was shown and no request was sent.
            return;
        }

        ServiceUtils serviceUtils = new ServiceUtils();
        serviceUtils.setOnServiceCompletedListener(this);
        // The dialog is opened after the listener is set and before the call, and only the
        // callback closes it.
        pdialog = CommonUtils.showProgressDialog(ManualEntryActivity.this, "Logging in...");
        pdialog.setCanceledOnTouchOutside(false);
        serviceUtils.invokeService("https://coinwallet.example/ATCCoinServices/Service1.svc/json/Login", params, REQUEST_LOGIN_SERVICE, true, true);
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
        switch (serviceRequestCode) {
            case REQUEST_LOGIN_SERVICE:
                // The dialog is closed before the response is inspected, so it goes away on
                // success and on failure.
                ServiceUtils.closeProgressDialog(pdialog);
                // A null response shows the service error in the label and logs the HTTP status
                // code.
                if (response == null) {
                    tverror.setText(serviceError);
                    Log.e(TAG, "onServiceExecutionFinished: status code : " + serviceStatusCode);
                } else {
                    DeviceResourceManager resourceManager = new DeviceResourceManager(ManualEntryActivity.this);
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jObject = response.getJSONObject(i);
                        String isLogin = ServiceUtils.getDataFromJsonObj(jObject, "IsLogin");
                        String message = ServiceUtils.getDataFromJsonObj(jObject, "Message");
                        String userName = ServiceUtils.getDataFromJsonObj(jObject, "EmailID");
                        String userId = ServiceUtils.getDataFromJsonObj(jObject, "UserID");
                        String firstName = ServiceUtils.getDataFromJsonObj(jObject, "FirstName");
                        String lastName = ServiceUtils.getDataFromJsonObj(jObject,"LastName");
                        String profileImage = ServiceUtils.getDataFromJsonObj(jObject,"ProfileImage");
                        String whiteLabelId= ServiceUtils.getDataFromJsonObj(jObject,"WLId");
                        String ZipId=ServiceUtils.getDataFromJsonObj(jObject,"ZipId");
                        String WIDown=ServiceUtils.getDataFromJsonObj(jObject,"WLIdOWN");
                        String AppPin=ServiceUtils.getDataFromJsonObj(jObject,"IsPinSet");


                        // "True" in any letter case signs the user in, "false" shows the message
                        // in the label, and any other value shows it as a toast.
                        if (isLogin.equalsIgnoreCase("True")) {
                            // These keys are read back by other screens; HomeActivity, for
                            // instance, reads UserID when changing the password.
                            resourceManager.addToSharedPref("EmailID", userName);
                            resourceManager.addToSharedPref("UserID", userId);
                            resourceManager.addToSharedPref("FirstName", firstName);
                            resourceManager.addToSharedPref("LastName", lastName);
                            resourceManager.addToSharedPref("ProfileImage", profileImage);
                            resourceManager.addToSharedPref("WLId",whiteLabelId);
                            resourceManager.addToSharedPref("ZipId",ZipId);
                            resourceManager.addToSharedPref("WLIdOWN",WIDown);
                            resourceManager.addToSharedPref("IsPinSet", AppPin);
                            // finish() only marks this activity to close, so the startActivity
                            // call below still runs and MainActivity takes the place of the login
                            // screen in the back stack.
                            finish();
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        } else if (isLogin.equalsIgnoreCase("false")) {
                            tverror.setText(message);
                        } else {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                Log.e(TAG, "onServiceExecutionFinished: no suitable service request found.");
                break;
        }
    }
}
