/*
 * Shows the user's wallet receive address and its QR code, and offers to copy the address when the
 * QR image is tapped. Each onResume sends a wallet details request keyed by the stored UserID.
 * onServiceExecutionFinished then closes the progress dialog, writes the returned address into the
 * view and renders the QR bitmap from that view's text. Views are looked up on the host activity
 * under the same IDs AccountFragment uses, so the host's hierarchy must contain them.
 */
package crypto.cc.atc.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import crypto.cc.atc.R;
import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.utils.CommonUtils;
import crypto.cc.atc.utils.DeviceResourceManager;
import crypto.cc.atc.utils.ServiceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BitcoinWalletFragment extends Fragment implements OnServiceFinishedListener {

    private Activity mActivity = null;
    private TextView tvAddress, tvBalance;
    private ProgressDialog mProgressDialog = null;
    private ImageView imgViewQrCode = null;
    private Bitmap bitmap = null;
    /**
     * Requested QR size in pixels; qrPixel is the row stride used when copying into the bitmap.
     */
    private int qrWidth = 200, qrHeight = 200, qrPixel = 200;
    private static String TAG = "BitcoinWalletFragment";
    private static final int REQUEST_ACCOUNT_SERVICE = 10;
    private JSONStringer params = null;
    private DeviceResourceManager resourceManager = null;
    /**
     * Static, so every instance shares the last loaded user ID.
     */
    private static String strUserId = "";
    ClipboardManager myClipboard;
    private ClipData myClip;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bitcoin_wallet, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        myClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Found on the activity, so these lookups rely on this fragment's layout already being in
        // the activity's view hierarchy.
        tvAddress = (TextView) mActivity.findViewById(R.id.tv_accountFragment_address);
        imgViewQrCode = (ImageView) mActivity.findViewById(R.id.imgView_accountFragment_qrCode);

        // Tapping the QR image asks for confirmation before putting the address on the clipboard.
        imgViewQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCopyDialog();
            }
        });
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
                        // Copies the address as currently displayed, not a stored value.
                        String text = tvAddress.getText().toString();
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

    @Override
    public void onResume() {
        super.onResume();

        // Refetched on every resume so the address and QR code follow the server.
        getWalletDetails();
    }

    public void getWalletDetails() {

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
            // No request is sent and no progress dialog is shown when the body cannot be built.
            return;
        }

        // Invoke service.
        ServiceUtils serviceUtils = new ServiceUtils();
        serviceUtils.setOnServiceCompletedListener(this);
        // Stays open until the account response handler closes it.
        mProgressDialog = CommonUtils.showProgressDialog(mActivity, "Fetching...");
        serviceUtils.invokeService("https://wallet-api.example/ATCCoinServices/Service1.svc/json/UserWalletDetails", params, REQUEST_ACCOUNT_SERVICE, true, true);
    }


    public void setQRCode() {

        // Encodes the view's text, so it must run after the address is set.
        String address = tvAddress.getText().toString().trim();
        try {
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
            // Null when ZXing rejects the input, such as an empty address; the image view is then
            // cleared.
            return bitmap;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        // Row-major layout: module (x, y) lands at y * width + x, so a 200 by 200 matrix gives
        // 40000 pixels.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                // Set modules take colorBlack and unset ones colorWhite, both read from resources
                // for each pixel.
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

        // Only the wallet details request code is handled; anything else is logged.
        switch (serviceRequestCode) {

            case REQUEST_ACCOUNT_SERVICE:
                // Close progress dialog.
                ServiceUtils.closeProgressDialog(mProgressDialog);
                // The dialog is closed first, so it also closes when the request fails.
                if (response == null) {
                    Log.e(TAG, "onServiceExecutionFinished: status code " + serviceStatusCode);
                    return;
                }

                JSONObject jObject = null;
                // Each element overwrites the address, so the last one wins; an empty array leaves
                // the view and QR code unchanged.
                for (int i = 0; i < response.length(); i++) {

                    jObject = response.getJSONObject(i);

                    String totalcoins = ServiceUtils.getDataFromJsonObj(jObject, "TotalCoins");
                    String walletID = ServiceUtils.getDataFromJsonObj(jObject, "WalletID");
                    String walletAddress = ServiceUtils.getDataFromJsonObj(jObject, "WalletUniqueID");
                    tvAddress.setText(walletAddress);
                    // Runs after setText so the QR code matches the new address.
                    setQRCode();
                }

                break;
            default:
                Log.e(TAG, "onServiceExecutionFinished: No suitable service request found.");
                break;
        }
    }
}
