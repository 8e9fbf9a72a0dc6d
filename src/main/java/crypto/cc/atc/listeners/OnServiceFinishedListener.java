package crypto.cc.atc.listeners;

import org.json.JSONArray;

/**
 * <p>
 * This is user defined callback interface for callback purpose. This interface have to implemented
 * by every class where remote web service invocation using <tt>ServiceUtils</tt> class will happen,
 * so after completion of execution of any web service response of any request will be available in
 * that class
 *
 */
public interface OnServiceFinishedListener {

    /**
     * Method is call detect that execution of a web service request is finished. After finishing
     * any web request this method is called and then response, error (if occurs), request code and
     * http status code of response will available.
     *
     * @param arrResponse       response of executed request if any
     * @param serviceRqstCode   service request code
     * @param serviceStatusCode service status code
     * @param serviceError      error if occurs as part of request execution
     * @throws Exception
     */
    public void onServiceExecutionFinished(JSONArray arrResponse, int serviceRqstCode, int serviceStatusCode, String serviceError) throws Exception;

}
