package com.valbeza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandleXMLTest {

    @Test
    public void parsesItemsInFeedOrderWithFallbackFields() throws Exception {
        FeedServer server = new FeedServer();
        HandleXML rss = new HandleXML("http://localhost:8080/feed");
        try {
            assertFalse(rss.fetchXML());
        } finally {
            server.stop();
        }
        List<Item> items = rss.getItems();
        assertEquals(2, items.size());
        Item first = items.get(0);
        assertEquals("First", first.getTitle());
        assertEquals(FeedServer.FIRST, first.getURL());
        assertEquals("<p>One</p>", first.getHTML());
        assertEquals("Ann", first.getAuthor());
        assertEquals("Mon, 05 Jan 2026", first.getDate());
        assertEquals("Second", items.get(1).getTitle());
    }

    @Test
    public void reportsOfflineWhenTheFeedCantBeRead() throws Exception {
        assertTrue(new HandleXML("http://localhost:8080/feed").fetchXML());
        FeedServer server = new FeedServer();
        try {
            HandleXML missing = new HandleXML("http://localhost:8080/missing");
            assertTrue(missing.fetchXML());
            assertTrue(missing.getItems().isEmpty());
            assertTrue(new HandleXML("http://localhost:8080/img.png").fetchXML());
        } finally {
            server.stop();
        }
    }
}
