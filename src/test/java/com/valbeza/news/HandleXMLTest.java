/*
 * Runs HandleXML against FeedServer over real HTTP: a good fetch returns false with both items in
 * order, and each way a fetch can fail returns true.
 */
package com.valbeza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandleXMLTest {
    @Rule
    public final FeedServer server = new FeedServer();

    @Test
    public void parsesItemsInFeedOrderWithFallbackFields() {
        HandleXML rss = new HandleXML("http://localhost:8080/feed");
        assertFalse(rss.fetchXML());
        List<Item> items = rss.getItems();
        assertEquals(2, items.size());
        Item first = items.get(0);
        assertEquals("First", first.getTitle());
        assertEquals(FeedServer.FIRST, first.getURL());
        // The parser unescapes the escaped description, and author stands in for the missing
        // dc:creator.
        assertEquals("<p>One</p>", first.getHTML());
        assertEquals("Ann", first.getAuthor());
        assertEquals("Mon, 05 Jan 2026", first.getDate());
        assertEquals("Second", items.get(1).getTitle());
    }

    @Test
    public void reportsOfflineWhenTheFeedCantBeRead() {
        assertTrue(new HandleXML("http://localhost:1/feed").fetchXML());
        HandleXML missing = new HandleXML("http://localhost:8080/missing");
        // A 404 makes openStream throw, and the list stays empty.
        assertTrue(missing.fetchXML());
        assertTrue(missing.getItems().isEmpty());
        // PNG bytes are not XML, so parsing fails.
        assertTrue(new HandleXML("http://localhost:8080/img.png").fetchXML());
    }
}
