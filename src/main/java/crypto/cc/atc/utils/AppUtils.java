/*
 * Static helpers for the UI: swapping the fragment shown in the activity's container with
 * back-stack support, logging the shown screen, creating a titled alert builder, and logging out
 * by clearing stored user keys and finishing the activity's task affinity.
 */
package crypto.cc.atc.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import crypto.cc.atc.R;

public class AppUtils {

    /**
     * Replaced with a new instance on every doLogout call.
     */
    private static DeviceResourceManager resourceManager = null;


    private static final int CONTAINER_ID = R.id.fragmentContainer;


    /**
     * Does nothing if either argument is null; any exception from the transaction, such as
     * committing after the activity has saved its state, is caught and printed.
     */
    public static void changeFragment(FragmentActivity activity,Fragment fragment) {
        if (fragment == null || activity == null) {
            return;
        }
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(CONTAINER_ID, fragment, activity.getString(R.string.tag_fragment));
            // Adding the transaction to the back stack lets Back restore the fragment that was
            // replaced.
            ft.addToBackStack(activity.getString(R.string.tag_fragment));
            ft.commit();
            printScreenName(fragment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void printScreenName(Fragment fragment) {

        Log.e("SCREEN NAME",fragment.getClass().toString());
    }



    /**
     * Return alert instance
     * @return alert instance
     * argument0 Context
     * argument1 String title
     * argument2 String message
     *
     */
    public static AlertDialog.Builder newAlertInstance(Context context, String title, String message) {
        /* Build alert message */
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The builder is returned unshown, so the caller adds any buttons and calls show().
        return builder;
    }

    public static void doLogout(FragmentActivity activity){

        if (activity != null) {

            resourceManager = new DeviceResourceManager(activity);
            resourceManager.clearSharedPref(Constants.KEY_USER_NAME);
            resourceManager.clearSharedPref(Constants.KEY_USER_ID);
            resourceManager.clearSharedPref(Constants.KEY_FIRST_NAME);
            resourceManager.clearSharedPref(Constants.KEY_LAST_NAME);
            resourceManager.clearSharedPref(Constants.KEY_PROFILE_IMAGE);
            resourceManager.clearSharedPref(Constants.KEY_WHITE_LABEL_ID);
            resourceManager.clearSharedPref(Constants.KEY_ZIP_ID);
            resourceManager.clearSharedPref(Constants.KEY_WHITE_LABEL_DOWN);

            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity.
            activity.finishAffinity();
        }
    }
}
