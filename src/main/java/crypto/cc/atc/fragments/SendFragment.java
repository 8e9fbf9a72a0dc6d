/*
 * Reads a destination address and an amount, and rejects the send when either is blank after
 * trimming. Otherwise it posts a JSON body with the stored user id through ServiceUtils and shows
 * a progress dialog. The answer arrives at onServiceExecutionFinished, tagged with this fragment's
 * request code. That method closes the dialog and writes either the service error or the service's
 * "Response" text into the same error TextView the form's validation uses.
 */
package crypto.cc.atc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import crypto.cc.atc.R;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.utils.CommonUtils;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import org.json.JSONArray;
import org.json.JSONStringer;

/**
 * SEND tab: sends ATC from this wallet to another wallet's address.
 */
public class SendFragment extends Fragment implements View.OnClickListener, OnServiceFinishedListener {

    /**
     * Passed to invokeService and handed back to onServiceExecutionFinished, where it selects the
     * branch that handles the send result.
     */
    private static final int REQUEST_SEND_COINS = 10;
    private static final String TAG = "SendFragment";

    private Activity mActivity;
    private EditText et_address, et_amount;
    private TextView tvErrorText;
    private Button btnSend;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up through the activity rather than the fragment's own view. This
        // works because the view inflated in onCreateView is already part of the activity's
        // hierarchy by onActivityCreated.
        mActivity = getActivity();
        et_address = (EditText) mActivity.findViewById(R.id.et_send_address);
        et_amount = (EditText) mActivity.findViewById(R.id.et_send_amount);
        tvErrorText = (TextView) mActivity.findViewById(R.id.tv_txtError);
        btnSend = (Button) mActivity.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendCoins();
                break;
            default:
                Log.e(TAG, "onClick: no match found");
                break;
        }
    }

    public void sendCoins() {
        String address = et_address.getText().toString().trim();
        String amount = et_amount.getText().toString().trim();
        // Only blank input is checked here; the address format and the amount's value are left for
        // the service to judge, and no request is sent for a blank field.
        if (address.length() == 0 || amount.length() == 0) {
            tvErrorText.setText("Please fill all details..");
            return;
        }
        // Without a stored "UserID" the default "" is posted as the user id.
        String userId = new DeviceResourceManager(mActivity).getDataFromSharedPref("UserID", "");
        try {
            // The amount goes out as a JSON string, not a number, so typing "12.5" sends
            // "PointsSent":"12.5".
            JSONStringer params = new JSONStringer()
                    .object()
                    .key("UserID").value(userId)
                    .key("SentTo").value(address)
                    .key("PointsSent").value(amount)
                    .endObject();

            ServiceUtils serviceUtils = new ServiceUtils();
            serviceUtils.setOnServiceCompletedListener(this);
            // The dialog is opened before the request starts and is closed only in the callback
            // below.
            mProgressDialog = CommonUtils.showProgressDialog(mActivity, "Sending...");
            serviceUtils.invokeService("https://wallet-api.example/ATCCoinServices/Service1.svc/json/SendCoins", params, REQUEST_SEND_COINS, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceExecutionFinished(JSONArray response, int serviceRequestCode, int serviceStatusCode, String serviceError) throws Exception {
        switch (serviceRequestCode) {
            case REQUEST_SEND_COINS:
                // Closing the dialog first means it goes away on both the failure path and the
                // success path.
                ServiceUtils.closeProgressDialog(mProgressDialog);
                // A null response marks a failed call, and serviceError becomes the message the
                // user sees.
                if (response == null) {
                    tvErrorText.setText(serviceError);
                    Log.e(TAG, "onServiceExecutionFinished: status code " + serviceStatusCode);
                    return;
                }
                // Each element overwrites the text, so the last element's "Response" value is what
                // stays on screen; an empty array leaves the previous text unchanged.
                for (int i = 0; i < response.length(); i++) {
                    tvErrorText.setText(ServiceUtils.getDataFromJsonObj(response.getJSONObject(i), "Response"));
                }
                break;
            default:
                Log.e(TAG, "onServiceExecutionFinished: no suitable service request found.");
                break;
        }
    }
}
