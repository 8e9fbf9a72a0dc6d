/*
 * Shows the user's wallet receive address with its QR code, and converts an amount typed into the
 * ATC field using the current rate from the server. onActivityCreated looks up views on the host
 * activity, requests the rate and attaches the converter, while onResume requests wallet details
 * each time the fragment resumes. Both requests answer through onServiceExecutionFinished, where
 * the request code decides between two paths: fill the address, store the total coins and render
 * the QR bitmap, or store the rate string the converter reads. Tapping the QR code offers to copy
 * the address, and the menu's share action saves the rendered bitmap as a JPEG and sends it.
 */
package crypto.cc.atc.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import crypto.cc.atc.R;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.utils.Constants;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AccountFragment extends Fragment implements OnServiceFinishedListener, View.OnClickListener {

    /**
     * Request codes passed to invokeService and echoed back to onServiceExecutionFinished to tell
     * the two responses apart.
     */
    private static final int REQUEST_ACCOUNT_SERVICE = 10;
    private static final int REQUEST_CURRENT_RATE = 20;
    private TabLayout tabLayout = null;
    private Activity mActivity = null;
    private ActionBar mActionBar = null;
    private TextView tvAddress, tvBalance;
    private ProgressDialog mProgressDialog = null;
    private ImageView imgViewQrCode = null;
    private Bitmap bitmap = null;
    /**
     * Requested QR size in pixels; qrPixel is the row stride used when copying pixels into the
     * bitmap.
     */
    private int qrWidth = 200, qrHeight = 200, qrPixel = 200;
    private static String TAG = "accountFragment";
    private JSONStringer params = null;
    private DeviceResourceManager resourceManager = null;
    /**
     * Static, so the last loaded user ID is shared by every instance of this class.
     */
    private static String strUserId = "";
    ClipboardManager myClipboard;
    private ClipData myClip;
    EditText et_atc, et_inr;
    /**
     * Stays null until the rate response arrives, and the converter does nothing while it is
     * empty.
     */
    String strAtcCurrentRate;
    double totalrate;

    public AccountFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);    //For action bar
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens;
        // setHasOptionsMenu above is what makes onCreateOptionsMenu run.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        // Views are looked up on the host activity rather than on the fragment's own view, so
        // these lookups depend on the fragment layout already being in the activity's hierarchy.
        tabLayout = (TabLayout) mActivity.findViewById(R.id.tabLayout);

        myClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        tvAddress = (TextView) mActivity.findViewById(R.id.tv_accountFragment_address);
        imgViewQrCode = (ImageView) mActivity.findViewById(R.id.imgView_accountFragment_qrCode);
        et_atc = (EditText) mActivity.findViewById(R.id.et_atc);
        et_inr = (EditText) mActivity.findViewById(R.id.et_inr);

        imgViewQrCode.setOnClickListener(this);
        et_atc.setOnClickListener(this);

        // The rate is fetched once per activity creation, while wallet details are refetched on
        // every resume.
        currentATCRate();

        /******************ATC Conversion*****************/

        et_atc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Always formats with exactly eight decimals; for example, 2.5 ATC at a rate of
                // "4" shows 10.00000000.
                final DecimalFormat df = new DecimalFormat("0.00000000");

                // Clearing the field resets the result to "0.00", and a lone "." is skipped
                // because Double.parseDouble cannot read it.
                if (s.length() == 0) {
                    et_inr.setText("0.00");
                } else if (String.valueOf(s.charAt(0)).equals(".") && s.length() == 1) {
                    Log.e(TAG, "onTextChanged: . entered.");
                } else if (TextUtils.isEmpty(strAtcCurrentRate)) {
                    Log.e(TAG, "onTextChanged: current rate not received yet.");
                } else {
                    // Reads the field rather than s; both hold the new text at this point.
                    double atcAmount = Double.parseDouble(et_atc.getText().toString());
                    Log.v("CURRENT RATE", strAtcCurrentRate);
                    totalrate = atcAmount * Double.parseDouble(strAtcCurrentRate);
                    Log.v("totalrate", String.valueOf(totalrate));
                    et_inr.setText(df.format(totalrate));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be an AppCompatActivity; zero elevation removes the action bar shadow.
        mActionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        mActionBar.setElevation(0);
        // Refetched on every resume so the address and the stored total follow the server.
        getWalletDetails();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled, and every item, shared or not, is then passed on to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_share:
                shareBarcode();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * Fetches the user's wallet details; the response fills in the
     * receive address and its QR code.
     */
    public void getWalletDetails() {

        // Also sets resourceManager, which the account response handler uses to store the total,
        // so this must run before that response is handled.
        resourceManager = new DeviceResourceManager(mActivity);
        // An absent UserID is sent as an empty string.
        strUserId = resourceManager.getDataFromSharedPref("UserID", "");

        JSONStringer params;
        try {
            params = new JSONStringer()
                    .object()
                    .key("UserID").value(strUserId)
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "Can't communicate with the server.", Toast.LENGTH_SHORT).show();
            // Returning here means no request is sent and no progress dialog appears.
            return;
        }

        // Invoke service.
        ServiceUtils serviceUtils = new ServiceUtils();
        serviceUtils.setOnServiceCompletedListener(this);
        // The dialog stays open until onServiceExecutionFinished closes it for this request code.
        mProgressDialog = ServiceUtils.showProgressDailog(mActivity, "ATC Coin", "Fetching details ...", false, mProgressDialog);
        serviceUtils.invokeService("https://wallet-api.example/ATCCoinServices/Service1.svc/json/UserWalletDetails", params, REQUEST_ACCOUNT_SERVICE, true, true);
    }


    public void setQRCode() {

        // Encodes whatever the address view shows, so it must be called after the address text is
        // set.
        String address = tvAddress.getText().toString().trim();
        try {
            // A null bitmap from a rejected input clears the image view.
            bitmap = TextToImageEncode(address);
            imgViewQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    Bitmap TextToImageEncode(String Value) throws WriterException {
        Bitmap bitmap = null;
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(Value, BarcodeFormat.QR_CODE, qrWidth, qrHeight, null);
        } catch (IllegalArgumentException e) {
            // Returns null when ZXing rejects the input, for example an empty address.
            return bitmap;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        // Pixels are stored row by row: module (x, y) goes to index y * width + x, so a 200 by 200
        // matrix fills 40000 entries.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                // Each set module becomes colorBlack and each unset one colorWhite, with both
                // colors read from resources for every pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.colorBlack) : getResources().getColor(R.color.colorWhite);
            }
        }

        bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, qrPixel, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }


    /*
     * OnServiceFinished() Listen over reply from web services.
     *
     */
    @Override
    public void onServiceExecutionFinished(JSONArray response, int serviceRequestCode, int serviceStatusCode, String serviceError) throws Exception {

        // Both requests report here, and the request code chooses the branch.
        switch (serviceRequestCode) {

            case REQUEST_ACCOUNT_SERVICE:
                // Close progress dialog.
                ServiceUtils.closeProgressDialog(mProgressDialog);
                // The dialog is closed before the null check, so it also closes when the request
                // fails.
                if (response == null) {
                    Log.e(TAG, "onServiceExecutionFinished: status code " + serviceStatusCode);
                    return;
                }

                JSONObject jObject = null;
                // Each element overwrites the address and the stored total, so the last element
                // wins; an empty array leaves both unchanged and draws no QR code.
                for (int i = 0; i < response.length(); i++) {

                    jObject = response.getJSONObject(i);

                    String totalcoins = ServiceUtils.getDataFromJsonObj(jObject, "TotalCoins");
                    resourceManager.addToSharedPref(Constants.KEY_TOTAL_COIN, totalcoins);
                    String walletID = ServiceUtils.getDataFromJsonObj(jObject, "WalletID");
                    String walletAddress = ServiceUtils.getDataFromJsonObj(jObject, "WalletUniqueID");
                    tvAddress.setText(walletAddress);
                    // Rendered after setText so the QR code encodes the new address.
                    setQRCode();
                }

                break;

            case REQUEST_CURRENT_RATE:

                // No progress dialog was shown for the rate request, so none is closed here.
                if (response == null) {
                    Log.e(TAG, "onServiceExecutionFinished: empty response received for registration process." + serviceStatusCode);
                    return;
                }
                for (int i = 0; i < response.length(); i++) {

                    JSONObject jsonObject = response.getJSONObject(i);

                    // If several elements arrive, the last one's rate is kept, and the converter
                    // uses it from the next keystroke on.
                    strAtcCurrentRate = ServiceUtils.getDataFromJsonObj(jsonObject, "CurrentCoinRate");
                }

                break;

            default:
                Log.e(TAG, "onServiceExecutionFinished: No suitable service request found.");
                break;
        }
    }

    /**
     * Handles onClick Event on the buttons.
     *
     * @param v
     */

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // Only the QR image has a branch; clicks on the ATC field fall through with no action.
            case R.id.imgView_accountFragment_qrCode:
                showCopyDialog();
                break;
        }
    }

    public void showCopyDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("ATC Coin");
        builder.setMessage("Copy this receive address to the clipboard? If so,be advised that other applications may be able to look at this information.");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        String text = tvAddress.getText().toString();
                        // Copies the address as currently shown in the view, not a stored value.
                        myClip = ClipData.newPlainText("text", text);
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(getContext(), "Text Copied", Toast.LENGTH_SHORT).show();
                    }
                });

        builder.setNegativeButton(
                "NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void shareBarcode() {
        // Nothing is shared until a wallet response has rendered the QR code.
        if (bitmap == null) return;

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/saved_atc_images");
        myDir.mkdirs();
        String fname = "AtcImage.jpg";
        File file = new File(myDir, fname);

        // The same file name is reused, so each share replaces the previous image.
        if (file.exists()) file.delete();

        // The stream is closed automatically; if writing fails, the error is only logged and the
        // share intent is still sent.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // Passes a file URI pointing at the JPEG in external storage.
        Uri uri = Uri.fromFile(file);
        share.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(share, "Share via"));
    }


    /**
     * Api call For Current ATC Rate.
     */
    public void currentATCRate() {

        // The request body is an empty JSON object, and no progress dialog is shown for this call.
        try {
            // Prepare parameters to be sent to service.
            JSONStringer params = new JSONStringer()
                    .object()
                    .endObject();

            // Invoke service.
            ServiceUtils serviceUtils = new ServiceUtils();
            serviceUtils.setOnServiceCompletedListener(this);
            serviceUtils.invokeService("https://wallet-api.example/ATCCoinServices/Service1.svc/json/CurrentRate", params, REQUEST_CURRENT_RATE, true, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
