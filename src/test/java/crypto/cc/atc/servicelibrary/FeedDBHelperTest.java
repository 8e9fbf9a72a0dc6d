package crypto.cc.atc.servicelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import crypto.cc.atc.servicelibrary.DB.helper.FeedDBHelper;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedDBHelperTest {

    private static final String URL = "http://coinwallet.example/feed";

    private final FeedDBHelper helper = new FeedDBHelper(RuntimeEnvironment.getApplication());
    private final HashMap<String, Object> cache = new HashMap<>();
    private final HashMap<String, String> timeStamps = new HashMap<>();

    private static String serialized(String id) throws Exception {
        Feed feed = new Feed();
        feed.id = id;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(feed);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void storedFeedReadsBackRawAndAsItsModel() throws Exception {
        String text = serialized("1");
        helper.insertFeed(URL, text, false);
        assertTrue(helper.getFeed(URL, cache, timeStamps, true));
        assertEquals("1", ((Feed) cache.get(URL)).id);
        assertTrue(timeStamps.containsKey(URL));
        assertTrue(helper.getFeed(URL, cache, timeStamps, false));
        assertEquals(text, cache.get(URL));
        assertEquals(text, helper.getSerializedObject(URL));
    }

    @Test
    public void secondInsertReplacesTheFirst() throws Exception {
        helper.insertFeed(URL, serialized("1"), false);
        helper.insertFeed(URL, serialized("2"), true);
        helper.getFeed(URL, cache, timeStamps, true);
        assertEquals("2", ((Feed) cache.get(URL)).id);
    }

    @Test
    public void deleteAndClearRemoveFeeds() throws Exception {
        assertFalse(helper.getFeed(URL, cache, timeStamps, false));
        helper.insertFeed(URL, "a", false);
        helper.deleteFeed(URL);
        assertFalse(helper.getFeed(URL, cache, timeStamps, false));
        helper.insertFeed(URL, "b", false);
        helper.clearData();
        assertFalse(helper.getFeed(URL, cache, timeStamps, false));
        assertTrue(cache.isEmpty());
    }
}
