package crypto.cc.atc.servicelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import crypto.cc.atc.servicelibrary.parser.JSONParser;

import org.junit.Test;

public class JSONParserTest {

    private static Feed parse(String json) {
        return (Feed) JSONParser.getBusinessObject(json, Feed.class);
    }

    @Test
    public void objectIntoItsModel() {
        Feed feed = parse("{\"id\":\"7\",\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}]}");
        assertEquals("7", feed.id);
        assertEquals("b", feed.data.get(1).name);
    }

    @Test
    public void topLevelArrayIsReadUnderData() {
        assertEquals("a", parse("[{\"name\":\"a\"}]").data.get(0).name);
    }

    @Test
    public void singleObjectWhereAListIsDeclaredIsAOneElementList() {
        Feed feed = parse("{\"data\":{\"name\":\"a\"}}");
        assertEquals(1, feed.data.size());
        assertEquals("a", feed.data.get(0).name);
    }

    @Test
    public void badJsonGivesNull() {
        assertNull(parse("{\"id\": [1, 2"));
    }
}
