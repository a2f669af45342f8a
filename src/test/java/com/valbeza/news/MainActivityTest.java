/*
 * Starts MainActivity against FeedServer, waits for the feed's AsyncTask to set the adapter, and
 * checks both titles in feed order. It then taps the second row and checks that LinkedActivity
 * starts with that item's link as its data.
 */
package com.valbeza.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final FeedServer server = new FeedServer();

    @Test
    public void listsTitlesAndOpensTappedItem() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.listview);
        // The adapter stays null until onPostExecute runs on the main looper.
        FeedServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("First", list.getAdapter().getItem(0));
        assertEquals("Second", list.getAdapter().getItem(1));

        // Position 1 picks items.get(1), the Second item.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(FeedServer.SECOND, started.getDataString());
    }
}
