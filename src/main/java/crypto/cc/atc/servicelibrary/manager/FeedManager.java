/*
 * Runs each request on its own new thread. The request method, headers and result model come from
 * the FeedParam subclass. A connection is made to the param's URL, or to the same path on an
 * override host, and the body is sent for non-GET requests. For a 2xx response the body is read as
 * UTF-8 and optionally parsed into a model. Network failures are mapped to FeedResponse status
 * codes, and the result is posted back to the main looper for the param's OnDataProcessed.
 */
package crypto.cc.atc.servicelibrary.manager;

import android.os.Handler;
import android.os.Looper;

import crypto.cc.atc.servicelibrary.basemodels.Response;
import crypto.cc.atc.servicelibrary.helper.FeedParams.FeedParam;
import crypto.cc.atc.servicelibrary.helper.FeedParams.GetReqFeedParam;
import crypto.cc.atc.servicelibrary.helper.FeedParams.PostReqFeedParam;
import crypto.cc.atc.servicelibrary.helper.FeedParams.PutReqFeedParam;
import crypto.cc.atc.servicelibrary.helper.FeedResponse;
import crypto.cc.atc.servicelibrary.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * Performs the HTTP request that a FeedParam describes, off the main thread, and hands the
 * FeedResponse to the param's OnDataProcessed on the main thread.
 * When the system property atc.service.host is set (e.g. http://127.0.0.1:8085), requests go
 * there, each keeping its URL's path.
 */
public class FeedManager {

    /**
     * This property is read again on every request, so setting or clearing it affects each request
     * that starts after the change.
     */
    public static final String SERVICE_HOST_PROPERTY = "atc.service.host";

    private static final int TIME_OUT_MILLIS = 30000;

    /**
     * Created on first use; getInstance is synchronized so two threads calling it at once can't
     * create two instances.
     */
    private static FeedManager instance;

    public interface OnDataProcessed {
        void onDataProcessed(Response response);
    }

    public static synchronized FeedManager getInstance() {
        if (instance == null) {
            instance = new FeedManager();
        }
        return instance;
    }

    /**
     * Every call starts a fresh thread. Because the callback is posted to the main looper, the
     * listener may touch views. feedParam.onDataProcessed must be non-null, or the posted runnable
     * fails on the main thread.
     */
    public void executeRequest(final FeedParam feedParam, final HttpEntity entity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FeedResponse feedResponse = perform(feedParam, entity);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        feedParam.onDataProcessed.onDataProcessed(feedResponse);
                    }
                });
            }
        }).start();
    }

    /**
     * POST and GET params supply headers and a model class, and PUT supplies headers only, so a
     * PUT never gets a business object. Any other FeedParam type is sent as a GET with no headers.
     */
    private FeedResponse perform(FeedParam feedParam, HttpEntity entity) {
        FeedResponse feedResponse = new FeedResponse();
        String method = "GET";
        List<NameValuePair> headers = null;
        Class<?> modelClass = null;
        if (feedParam instanceof PostReqFeedParam) {
            method = "POST";
            headers = ((PostReqFeedParam) feedParam).httpHeaderParams;
            modelClass = ((PostReqFeedParam) feedParam).modelClassName;
        } else if (feedParam instanceof PutReqFeedParam) {
            method = "PUT";
            headers = ((PutReqFeedParam) feedParam).httpHeaderParams;
        } else if (feedParam instanceof GetReqFeedParam) {
            headers = ((GetReqFeedParam) feedParam).httpHeaderParams;
            modelClass = ((GetReqFeedParam) feedParam).modelClassName;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(feedParam.url);
            String host = System.getProperty(SERVICE_HOST_PROPERTY);
            if (host != null && !host.isEmpty()) {
                url = new URL(host + url.getFile());
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIME_OUT_MILLIS);
            connection.setReadTimeout(TIME_OUT_MILLIS);
            if (headers != null) {
                for (NameValuePair header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            // A body is written only for POST and PUT, and setDoOutput must come before
            // getOutputStream.
            if (entity != null && !method.equals("GET")) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            // getResponseCode is what sends the request and waits for the status line; a connect
            // or read timeout surfaces from here as SocketTimeoutException.
            int statusCode = connection.getResponseCode();
            feedResponse.setStatusCode(statusCode);
            // Integer division keeps only the hundreds digit, so 200, 201 and 204 all give 2. For
            // any other status only the status code is recorded and the body is not read.
            if (statusCode / 100 == 2) {
                String text = read(connection.getInputStream());
                feedResponse.setResonseString(text);
                feedResponse.setNullEmptyStatus(text.isEmpty());
                feedResponse.setSucessStatus(true);
                if (modelClass != null) {
                    // A parse failure here lands in the generic catch below. That overwrites the
                    // 2xx status with UNKNOWN_ERROR but keeps the response string already stored.
                    feedResponse.setBusinessObj(JSONParser.getBusinessObject(text, modelClass));
                }
            }
        } catch (ConnectException | UnknownHostException e) {
            feedResponse.setStatusCode(FeedResponse.NEWORK_UNAVAILABLE);
        } catch (SocketTimeoutException e) {
            feedResponse.setStatusCode(FeedResponse.SERVER_TIME_OUT);
        } catch (Exception e) {
            e.printStackTrace();
            feedResponse.setStatusCode(FeedResponse.UNKNOWN_ERROR);
        } finally {
            // Runs on success and on every failure path, so the connection is released either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return feedResponse;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then decodes everything as
     * UTF-8 whatever charset the response declares.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
