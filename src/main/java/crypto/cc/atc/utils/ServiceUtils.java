/*
 * Sends JSON POST requests through FeedManager and turns each reply into a JSONArray, alongside
 * static helpers for reading JSON strings and handling progress dialogs. invokeService builds the
 * headers and body, and its callback parses the reply, fills the response, error, status and
 * request-code fields, then calls notifyListener, which passes those four values to the one
 * registered listener. A listener must be set before the reply arrives or the result is dropped.
 * The fields hold only the last processed reply, so overlapping requests on one instance overwrite
 * each other.
 */
package crypto.cc.atc.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import crypto.cc.atc.listeners.OnServiceFinishedListener;
import crypto.cc.atc.listeners.ServiceSubject;
import crypto.cc.atc.servicelibrary.basemodels.Response;
import crypto.cc.atc.servicelibrary.helper.FeedParams;
import crypto.cc.atc.servicelibrary.helper.FeedResponse;
import crypto.cc.atc.servicelibrary.manager.FeedManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ServiceUtils implements ServiceSubject {
	/**
	 * Only one listener is held; setting another replaces it.
	 */
	private OnServiceFinishedListener listerner;
	/**
	 * The four fields below describe the last processed reply and are read together by
	 * notifyListener.
	 */
	private JSONArray serviceResponse = null;
	private int serviceRequestCode = 0;
	private int serviceStatusCode = 0;
	private String serviceError = "";
	private static final String TAG = "ServiceUtils";

	/**
	 * Returns an empty string when the object or key is null, the key is empty or absent, the
	 * value is empty or reads as "null", or getString throws; otherwise the value as text.
	 */
	public static String getDataFromJsonObj(JSONObject jObj ,String jKey){
		String data = "";
		try {
			if(jObj != null && jKey != null && jKey.length() > 0 && jObj.has(jKey)){
				data = jObj.getString(jKey);
				if(data == null || data.length() <= 0 || data.equals("null"))
					data = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			data = "";
		}
		return data;
	}
	
	//handle progressDialog ---------------------------------------------
	
	public static void closeProgressDialog(ProgressDialog progressDialog  ,String msg , TextView  errorMsgTv){
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if(msg != null && msg.length() >0 && errorMsgTv != null)
			errorMsgTv.setText(msg);
	}

	public static void closeProgressDialog(ProgressDialog progressDialog){
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Dismisses any showing dialog passed in, then returns a new one that is configured but not
	 * shown; the caller must call show() and keep the returned reference, since reassigning the
	 * parameter does not change the caller's variable.
	 */
	public static ProgressDialog showProgressDailog(Context context , String title , String msg ,boolean isCancelable, ProgressDialog progressDialog){
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(isCancelable);

		return progressDialog ;
	}
	// end --------------------------------------------------------------------------

	public void invokeService(final String url, final JSONStringer jsonStringer ,final int serviceRequestCode){
		invokeService(url, jsonStringer, serviceRequestCode, false, false);
	}

	public void invokeService(final String url, final JSONStringer paramsStringer ,final int serviceRequestCode , final boolean printParams , final boolean printResponse) {
		List<NameValuePair> headerFields = new ArrayList<NameValuePair>();
		headerFields.add(new BasicNameValuePair("Accept", "application/json"));
		headerFields.add(new BasicNameValuePair("Content-type", "application/json"));

		StringEntity requestEntity = null;
		if(printParams)
			Log.e(TAG , "invokeService: "+paramsStringer.toString());
		try {
			// If building the entity fails, requestEntity stays null and the request is still
			// executed with it.
			requestEntity = new StringEntity(paramsStringer.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
			@Override
			public void onDataProcessed(Response response) {
				FeedResponse feedRepo = (FeedResponse) response;
				if(feedRepo.hasSucceeded()){
					// A null body or an empty array "[]" counts as no data.
					if(feedRepo.getResonseString() != null && !feedRepo.getResonseString().equals("[]")) {
						try {

							// The regex matches a single backslash, so every backslash is removed,
							// unescaping quotes inside the reply.
							String responseStr = feedRepo.getResonseString().replaceAll("\\" + "\\", "");

							// strip the wrapping characters around the JSON array
							responseStr = responseStr.substring(2, responseStr.length()-2);

							serviceResponse = new JSONArray (responseStr);
							if(printResponse){
								for (int i=0; i< serviceResponse.length(); i++) {

									Log.e(TAG, i +". Data: "+serviceResponse.getJSONObject(i).toString());
								}
							}
							serviceError = "";
						} catch (JSONException | StringIndexOutOfBoundsException e) {
							Log.e("Error",e.getMessage());
							e.printStackTrace();
							serviceResponse = null;
							serviceError = "Invalid data received from server.";
						}
					}else{
						serviceResponse = null;
						serviceError = "No Data received from server.";
					}
					serviceStatusCode = feedRepo.getStatusCode();
				}else{
					serviceError = "Cant establish connection with  server, please try again later.";
					serviceStatusCode = feedRepo.getStatusCode();
					serviceResponse = null ;
				}
				// Qualified with ServiceUtils.this because the parameter of the same name shadows
				// the field.
				ServiceUtils.this.serviceRequestCode = serviceRequestCode;
				notifyListener();
			}

		}).setActivityTaskId(hashCode()).setHttpHeaderParams(headerFields);
		FeedManager.getInstance().executeRequest(paramBuilder.build(), requestEntity);
	}


	@Override
	public void setOnServiceCompletedListener(OnServiceFinishedListener listener) {
		listerner = listener;
	}

	@Override
	public void removeOnServiceCompletedListener() {
		listerner = null;
	}

	@Override
	public void notifyListener() {
		if(listerner != null){
			try {
				// Exceptions from the listener are caught here so they do not propagate back into
				// the FeedManager callback.
				listerner.onServiceExecutionFinished(serviceResponse, serviceRequestCode, serviceStatusCode, serviceError);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
