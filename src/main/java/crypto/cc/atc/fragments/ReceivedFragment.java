/*
 * Shows the user's total coin balance and a list of transactions fetched from two wallet
 * web-service calls. onActivityCreated binds the views and requests the wallet details. onResume
 * requests the transaction report each time the fragment resumes. Both requests go through
 * ServiceUtils with this fragment as the listener, and onServiceExecutionFinished tells the
 * replies apart by request code. The details reply fills tv_coin, and the report reply fills
 * coinList and then the RecyclerView adapter.
 */
package crypto.cc.atc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import crypto.cc.atc.R;
import crypto.cc.atc.adapters.ReceivedCoinAdapter;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.models.ReceivedCoinModel;
import crypto.cc.atc.utils.Constants;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ReceivedFragment extends Fragment implements OnServiceFinishedListener {

    /**
     * These codes are passed to invokeService and come back in onServiceExecutionFinished, where
     * they route each reply.
     */
    private static final int REQUEST_RECIEVE_REPORTS = 10;
    private static final int REQUEST_ACCOUNT_SERVICE = 20;

    private RecyclerView receivedCoins;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Replaced with a new list in recieveReports, so each resume builds the list from that reply
     * alone instead of appending to the last one.
     */
    private ArrayList<ReceivedCoinModel> coinList = new ArrayList<>();

    private String TAG = "RECEIVE_FRAGMENT";
    private Activity mActivity;
    private ActionBar mActionBar;
    private ProgressDialog mProgressDialog;
    private TextView tv_coin;
    private DeviceResourceManager resourceManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receieve, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);

        resourceManager = new DeviceResourceManager(mActivity);
        resourceManager.getDataFromSharedPref(Constants.KEY_TOTAL_COIN, "");

        receivedCoins = (RecyclerView) mActivity.findViewById(R.id.lst_receieveFragment_listView);
        tv_coin        = (TextView)mActivity.findViewById(R.id.tv_total_coin);

        receivedCoins.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(mActivity);
        receivedCoins.setLayoutManager(layoutManager);

        getWalletDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is fetched again on every resume, and the host must be an
        // AppCompatActivity for the cast to work.
        mActionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        mActionBar.setElevation(0);

        recieveReports();
    }
    /**
     * Sends no request at all when no UserID is stored. Any exception while building or sending
     * the request is printed and swallowed, so the list stays as it was.
     */
    public void recieveReports()
    {
        coinList = new ArrayList<>();
        String userId = resourceManager.getDataFromSharedPref("UserID", "");
        Log.v("userId ID",userId);
        if (!(userId == null || userId.isEmpty())) {
            try {
                // The request body is a single object of the form {"UserID": id}.
                JSONStringer params = new JSONStringer()
                        .object()
                        .key("UserID")
                        .value(userId)
                        .endObject();
                ServiceUtils serviceUtils = new ServiceUtils();
                serviceUtils.setOnServiceCompletedListener(this);

                // showProgressDailog is given the current dialog and returns the one to keep; the
                // callback closes it.
                mProgressDialog = ServiceUtils.showProgressDailog(mActivity, "ATC Coin", "Fetching details ...", false, mProgressDialog);
                serviceUtils.invokeService("https://wallet-api.example/WalletServices/Service1.svc/json/SendAndReceivedTransactionWallet", params, REQUEST_RECIEVE_REPORTS, true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike recieveReports, this sends the request even when the stored UserID is the default "".
     * If building the JSON fails, it shows a toast and returns before any dialog appears.
     */
    public void getWalletDetails() {
        resourceManager = new DeviceResourceManager(mActivity);
        String strUserId = resourceManager.getDataFromSharedPref("UserID", "");

        JSONStringer params;

        try {

            params = new JSONStringer()
                    .object()
                    .key("UserID")
                    .value(strUserId)
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(mActivity, "Can't communicate with the server.", Toast.LENGTH_SHORT).show();
            return;
        }

        ServiceUtils serviceUtils = new ServiceUtils();
        serviceUtils.setOnServiceCompletedListener(this);

        // Both requests store their dialog in this one field, so the callback closes whichever
        // dialog was assigned last.
        mProgressDialog = ServiceUtils.showProgressDailog(mActivity, "ATC Coin", "Fetching details ...", false, mProgressDialog);
        serviceUtils.invokeService("https://wallet-api.example/WalletServices/Service1.svc/json/UserWalletDetails", params, REQUEST_ACCOUNT_SERVICE, true, true);
    }



    @Override
    public void onServiceExecutionFinished(JSONArray response, int serviceRequestCode, int serviceStatusCode, String serviceError) throws Exception {
        // Exceptions from parsing propagate out of this method, because it is declared to throw
        // Exception.
        switch (serviceRequestCode) {
            case REQUEST_RECIEVE_REPORTS:
                ServiceUtils.closeProgressDialog(mProgressDialog);

                if (response != null) {
                    // Each array element becomes one row. The key "SentTo" fills the transaction
                    // id.
                    for(int i = 0; i < response.length(); i++) {
                        JSONObject jObject = response.getJSONObject(i);
                        ReceivedCoinModel recieveCoinModel = new ReceivedCoinModel();
                        recieveCoinModel.setTxnId(ServiceUtils.getDataFromJsonObj(jObject, "SentTo"));
                        recieveCoinModel.setName(ServiceUtils.getDataFromJsonObj(jObject, "Name"));
                        recieveCoinModel.setEmailId(ServiceUtils.getDataFromJsonObj(jObject, "EmailID"));
                        // Formats with exactly eight decimals, for example 1.5 becomes
                        // "1.50000000". A value that does not parse makes Double.parseDouble throw
                        // NumberFormatException.
                        DecimalFormat decimalFormat=new DecimalFormat("0.00000000");
                        String pointSent =     decimalFormat.format(Double.parseDouble(ServiceUtils.getDataFromJsonObj(jObject, "PointsSent")));
                        recieveCoinModel.setPoint(pointSent);
                        recieveCoinModel.setAmount(ServiceUtils.getDataFromJsonObj(jObject, "AmountSent"));
                        recieveCoinModel.setStatus(ServiceUtils.getDataFromJsonObj(jObject, "stutes"));

                        // Written once per element, so the preference ends up holding the last
                        // element's status. For example, statuses A, B, C leave C. getString
                        // throws JSONException when the key is absent.
                        resourceManager.addToSharedPref("status", jObject.getString("stutes"));

                        recieveCoinModel.setCoinRate(ServiceUtils.getDataFromJsonObj(jObject, "CoinRate"));
                        recieveCoinModel.setDate(ServiceUtils.getDataFromJsonObj(jObject, "Date"));
                        coinList.add(recieveCoinModel);
                    }

                    // The adapter is built once, after the whole array has been read.
                    loadList(coinList);
                } else {
                    Log.e(TAG, "onServiceExecutionFinished: SendAndReceivedTransactionWallet " + serviceStatusCode);
                }
                break;
            case REQUEST_ACCOUNT_SERVICE:
                ServiceUtils.closeProgressDialog(mProgressDialog);

                if (response != null) {
                    // If the reply has several objects, each one overwrites tv_coin, so the last
                    // one is shown.
                    for(int i = 0; i < response.length(); i++) {
                        JSONObject responseObject = response.getJSONObject(i);

                        String TotalCoins = ServiceUtils.getDataFromJsonObj(responseObject, "TotalCoins");

                        DecimalFormat decimalFormat=new DecimalFormat("0.00000000");
                        // For example, TotalCoins "12.5" is displayed as "12.50000000 ATC".
                        tv_coin.setText(decimalFormat.format(Double.parseDouble(TotalCoins)) + " ATC");
                    }
                } else {
                    Log.e(TAG, "onServiceExecutionFinished: status code " + serviceStatusCode);
                }
                break;
            default:
                Log.e(TAG, "onServiceExecutionFinished: no suitable request found.");
        }
    }

    /**
     * With null or empty data no adapter is set, so the RecyclerView keeps whatever it showed
     * before.
     */
    public void loadList(List<ReceivedCoinModel> data){

        if(data == null || data.isEmpty()) {
            Log.e(TAG, "loadList: NO DATE RECEIVED FROM SERVER");
        } else {
            // The adapter is built from the coinList field rather than the data parameter; the
            // only caller passes coinList, so the two are the same list.
            ReceivedCoinAdapter receivedCoinAdapter = new ReceivedCoinAdapter(getActivity(),coinList);
            receivedCoins.setAdapter(receivedCoinAdapter);
        }
    }
}
