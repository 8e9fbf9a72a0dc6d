package crypto.cc.atc.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonUtils {

    /**
     * Shows a cancelable progress dialog with the given message and returns it.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = ServiceUtils.showProgressDailog(context, null, message, true, null);
        progressDialog.show();
        return progressDialog;
    }
}
