/*
 * Entry screen that logs a user in from a scanned QR code, or sends them to manual entry or to
 * MainActivity. The scan button launches the ZXing scanner through IntentIntegrator, and its
 * result arrives in onActivityResult. That method checks that the text is Base64, decodes it to
 * UTF-8, splits out the email and password fields and calls Login when the email passes
 * validation. Login serialises those two fields as JSON and posts them through ServiceUtils with
 * this activity as listener. onServiceExecutionFinished then stores the returned profile in shared
 * preferences before opening MainActivity.
 */
package crypto.cc.atc.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import crypto.cc.atc.R;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.utils.CommonUtils;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;
import crypto.cc.atc.utils.ValidationUtils;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StartActivity extends AppCompatActivity implements View.OnClickListener, OnServiceFinishedListener {
    private static final int REQUEST_WRITE_PERMISSION = 20;
    private static final int REQUEST_CAMERA_PERMISSION = 10;
    private static final int REQUEST_SCAN = 30;
    TextView tv_manually;
    TextView tverror;
    Activity activity;
    private Activity mActivity;
    private Button btn_Scan;
    private ActionBar mActionBar;
    String email;
    String password;
    String RawData;
    /**
     * Request code passed to invokeService and handed back to onServiceExecutionFinished, which
     * uses it to pick the handler.
     */
    private static final int REQUEST_LOGIN_SERVICE = 0;
    private ProgressDialog pdialog;
    private String TAG = "StartActivity";
    /**
     * Request body built by Login and passed to invokeService.
     */
    private JSONStringer params = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scan_qr);
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.title_start_activity));
        getWindow().setBackgroundDrawable(null);
        // Kept so the scanner integrator in onClick can be given this activity, which then
        // receives the scan result in onActivityResult.
        activity = this;
        btn_Scan = (Button) findViewById(R.id.btn_scanqr);
        tverror = (TextView) findViewById(R.id.tv_txtError);
        tv_manually = (TextView) findViewById(R.id.tv_manualaccess);
        tv_manually.setOnClickListener(this);
        btn_Scan.setOnClickListener(this);
        findViewById(R.id.tv_create_wallet).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_scanqr:
                // Limits the scan to QR formats on camera index 0, with no beep and no saved
                // barcode image; initiateScan starts the scanner, and its result comes back
                // through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(activity);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setPrompt("scan");
                integrator.setCameraId(0);
                integrator.setBeepEnabled(false);
                integrator.setBarcodeImageEnabled(false);
                integrator.initiateScan();
                break;
            case R.id.tv_manualaccess:
                Intent intent = new Intent(this, ManualEntryActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_create_wallet:
                // Opens MainActivity directly, without the login step.
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                Log.e(TAG, "onClick: switch default statement executed");
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: inside onactivity result");

        // A null result or null contents leaves the screen unchanged; only a scan that returned
        // text goes on to parsing.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        String finalresult = result != null ? result.getContents() : null;
        if (result != null && finalresult != null) {
            // Accepts only padded standard Base64: whole groups of four characters drawn from A-Z,
            // a-z, 0-9, + and /, where the last group may end in = or ==. So a 12-character string
            // of those symbols can match, but a 13-character one never does.
            String pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
            if (finalresult.matches(pattern)) {
                try {
                    byte[] bytedata = Base64.decode(finalresult, Base64.DEFAULT);
                    RawData = new String(bytedata, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    tverror.setText("Scanned Result Was Not In Correct Format!!!");
                }
                // The decoded QR content is expected as "email,password"; the password may hold commas
                StringTokenizer st = new StringTokenizer(RawData, ",");
                // Fewer than two comma-separated tokens means there is no password part, so the
                // error is shown and no login is attempted.
                if (st.countTokens() < 2) {
                    tverror.setText("Scanned Result Was Not In Correct Format!!!");
                    return;
                }
                email = st.nextToken();
                // nextToken("") switches the delimiter set to empty, so it returns the whole rest
                // of the text including the leading comma, and substring(1) drops that comma.
                // Example: "x,pa,ss" gives email "x" and password "pa,ss".
                password = st.nextToken("").substring(1);
                // Only text that ValidationUtils accepts as an email starts a login request;
                // anything else shows the format error.
                if (ValidationUtils.isValidEmail(email) == true) { //Not Email cant login
                    Login();
                } else {
                    tverror.setText("Scanned Result Was Not In Correct Format!!!");
                    Log.v("Not Valid", "not valid");
                }
                Log.v("addressEmail", email);
            } else {
                tverror.setText("Scanned Result Was Not In Correct Format!!!");
            }
        }
    }

    /**
     * Builds {"EmailID": email, "Password": password} from the fields set in onActivityResult; if
     * building fails, a toast is shown and neither the dialog nor the request is started.
     */
    public void Login() {

        try {//api call for scanner
            params = new JSONStringer()
                    .object()
                    .key("EmailID").value(email)
                    .key("Password").value(password)
                    .endObject();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Can't communicate with the server.", Toast.LENGTH_SHORT).show();
            return;
        }

        ServiceUtils serviceUtils = new ServiceUtils();
        serviceUtils.setOnServiceCompletedListener(this);
        // The dialog is shown before the request and closed in onServiceExecutionFinished;
        // touching outside it does not dismiss it.
        pdialog = CommonUtils.showProgressDialog(this, "Logging in...");
        pdialog.setCanceledOnTouchOutside(false);
        serviceUtils.invokeService("https://coin-service.example/CoinServices/Service1.svc/json/Login", params, REQUEST_LOGIN_SERVICE, true, true);
    }

    @Override
    public void onServiceExecutionFinished(JSONArray response, int serviceRequestCode, int serviceStatusCode, String serviceError) throws Exception {
        // The request code picks the handler; a null response counts as failure, and serviceError
        // is shown in the error text.
        switch (serviceRequestCode) {
            case REQUEST_LOGIN_SERVICE:
                // Closed before the null check, so the dialog is dismissed on both success and
                // failure.
                ServiceUtils.closeProgressDialog(pdialog);
                if (response == null) {
                    tverror.setText(serviceError);
                    Log.e(TAG, "onServiceExecutionFinished: response code LOGIN service: " + serviceStatusCode);
                    return;
                }
                DeviceResourceManager resourceManager = new DeviceResourceManager(this);

                // Each element of the response array is checked: when IsLogin equals "True" in any
                // letter case, the profile fields are saved under the key names the server used;
                // otherwise the server's Message is shown.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jObject = response.getJSONObject(i);
                    String isLogin = ServiceUtils.getDataFromJsonObj(jObject, "IsLogin");
                    String message = ServiceUtils.getDataFromJsonObj(jObject, "Message");

                    String userName = ServiceUtils.getDataFromJsonObj(jObject, "EmailID");
                    String userId = ServiceUtils.getDataFromJsonObj(jObject, "UserID");
                    String firstName = ServiceUtils.getDataFromJsonObj(jObject, "FirstName");
                    String lastName = ServiceUtils.getDataFromJsonObj(jObject, "LastName");
                    String profileImage = ServiceUtils.getDataFromJsonObj(jObject, "ProfileImage");

                    String whiteLabelId = ServiceUtils.getDataFromJsonObj(jObject, "WLId");
                    String ZipId = ServiceUtils.getDataFromJsonObj(jObject, "ZipId");
                    String WIDown = ServiceUtils.getDataFromJsonObj(jObject, "WLIdOWN");
                    String IsPin = ServiceUtils.getDataFromJsonObj(jObject, "IsPinSet");

                    if (isLogin.equalsIgnoreCase("True")) {
                        resourceManager.addToSharedPref("EmailID", userName);
                        // This is the "UserID" value that NewPinActivity reads back in its
                        // onCreate.
                        resourceManager.addToSharedPref("UserID", userId);
                        resourceManager.addToSharedPref("FirstName", firstName);
                        resourceManager.addToSharedPref("LastName", lastName);
                        resourceManager.addToSharedPref("ProfileImage", profileImage);
                        resourceManager.addToSharedPref("WLId", whiteLabelId);
                        resourceManager.addToSharedPref("ZipId", ZipId);
                        resourceManager.addToSharedPref("WLIdOWN", WIDown);
                        resourceManager.addToSharedPref("IsPinSet", IsPin);
                        // Calling finish() before startActivity takes this screen off the back
                        // stack, so pressing back from MainActivity does not return here.
                        finish();
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        tverror.setText(message);
                    }
                }
                break;
            default:
                Log.e(TAG, "onServiceExecutionFinished: no suitable service request found.");
                break;
        }
    }
}
