/*
 * Calls ResponseParser.parseTopics on chat-group replies and checks which items become groups, in
 * what order, and the defaults for missing fields. A null reply is passed through as null.
 */
package com.ellaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellaren.model.ChatGroup;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** ResponseParser.parseTopics: the chat groups reply (GET users/groups) as the lists get it. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserGroupsTest {

    /**
     * A null json string becomes a null tree, so a missing reply can be tested.
     */
    private static List<ChatGroup> parse(String json, int cameraId, String cameraTitle) throws Exception {
        return ResponseParser.parseTopics(RuntimeEnvironment.getApplication(),
                json == null ? null : new ObjectMapper().readTree(json), cameraId, cameraTitle);
    }

    @Test
    public void groupsKeepOrderAndCameraTitleAndDropThoseWithoutId() throws Exception {
        // Of the four items, the one with id 0 and the one with no id are dropped. The text id
        // "101" is kept, leaving 2 groups in reply order.
        List<ChatGroup> groups = parse("[{\"id\":100,\"title\":\"Portão\",\"firebase_topic\":\"group_100\"},"
                + "{\"id\":0,\"title\":\"Zero\"},{\"title\":\"Sem id\"},{\"id\":\"101\"}]", 10, "Portão");
        assertEquals(2, groups.size());
        assertEquals(100, groups.get(0).getId());
        assertEquals("Portão", groups.get(0).getTitle());
        assertEquals("group_100", groups.get(0).topic);
        assertEquals("Portão", groups.get(0).getTitleCamera());
        // A text id still counts; a missing title or topic reads as empty.
        assertEquals(101, groups.get(1).getId());
        assertEquals("", groups.get(1).getTitle());
        assertEquals("", groups.get(1).topic);
    }

    @Test
    public void repliesThatAreNoListGiveNoGroups() throws Exception {
        // A refusal object, an empty array and a null reply all give an empty list.
        assertTrue(parse("{\"success\":false,\"message\":\"NO_HAS_PERMISSION\"}", 0, null).isEmpty());
        assertTrue(parse("[]", 0, null).isEmpty());
        assertTrue(parse(null, 0, null).isEmpty());
        // The full list carries no camera title.
        assertEquals("", parse("[{\"id\":7,\"title\":\"G\"}]", 0, null).get(0).getTitleCamera());
    }
}
