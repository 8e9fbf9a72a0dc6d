package crypto.cc.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import crypto.cc.atc.servicelibrary.helper.FeedResponse;
import crypto.cc.atc.servicelibrary.manager.FeedManager;
import crypto.cc.atc.utils.ServiceUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONStringer;
import org.junit.Test;

public class ServiceUtilsTest extends ServiceTest {

    private final Object[] finished = new Object[4];

    private void invoke(String operation) throws Exception {
        ServiceUtils serviceUtils = new ServiceUtils();
        serviceUtils.setOnServiceCompletedListener((response, requestCode, statusCode, error) -> {
            finished[0] = response;
            finished[1] = requestCode;
            finished[2] = statusCode;
            finished[3] = error;
        });
        serviceUtils.invokeService("http://coinwallet.example/ATCCoinServices/Service1.svc/json/" + operation,
                new JSONStringer().object().endObject(), 7);
        await(() -> finished[1] != null);
    }

    @Test
    public void parsedAnswerReachesTheListener() throws Exception {
        invoke("CurrentRate");
        assertEquals("4.25", ((JSONArray) finished[0]).getJSONObject(0).getString("CurrentCoinRate"));
        assertEquals(7, finished[1]);
        assertEquals(200, finished[2]);
        assertEquals("", finished[3]);
    }

    @Test
    public void noServiceGivesNullAndTheConnectionError() throws Exception {
        pointAtNoService();
        invoke("CurrentRate");
        assertNull(finished[0]);
        assertEquals(FeedResponse.NEWORK_UNAVAILABLE, finished[2]);
        assertEquals("Cant establish connection with  server, please try again later.", finished[3]);
    }

    @Test
    public void unreadableAnswerReachesTheListenerAsAnError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty(FeedManager.SERVICE_HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        invoke("CurrentRate");
        server.stop(0);
        assertNull(finished[0]);
        assertEquals("Invalid data received from server.", finished[3]);
    }

    @Test
    public void unknownOperationFailsWithItsHttpStatus() throws Exception {
        invoke("NoSuchOperation");
        assertNull(finished[0]);
        assertEquals(404, finished[2]);
    }
}
