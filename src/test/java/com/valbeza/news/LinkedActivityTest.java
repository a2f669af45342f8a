/*
 * Drives LinkedActivity under Robolectric against FeedServer, opening it with an ACTION_VIEW
 * intent as a tap in MainActivity would. open waits until the activity either finishes or hides
 * its progress header, so both the found path and the unknown-link path end the wait. recreated
 * idles the main looper so posted work runs, then returns whatever instance the controller holds.
 * themeItemTitle reads the theme item's label from the toolbar menu. The tests check the article
 * screen, inline images, sharing, Up, the two ways to switch theme and whether the ad banner
 * shows.
 */
package com.valbeza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbeza.news.util.Inventory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class LinkedActivityTest {
    @Rule
    public final FeedServer server = new FeedServer();
    private ActivityController<LinkedActivity> controller;

    /** Opens the link as a user's tap would, and waits until the feed has been handled. */
    private LinkedActivity open(String link) throws InterruptedException {
        controller = Robolectric.buildActivity(LinkedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        LinkedActivity activity = controller.get();
        FeedServer.waitFor(() -> activity.isFinishing()
                || activity.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
        return activity;
    }

    private LinkedActivity recreated() {
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private String themeItemTitle(LinkedActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_theme).getTitle().toString();
    }

    @Test
    public void showsLinkedArticle() throws Exception {
        LinkedActivity activity = open(FeedServer.SECOND);
        CollapsingToolbarLayout toolbar = activity.findViewById(R.id.collapsing_toolbar);
        assertEquals("Second", toolbar.getTitle().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.backdrop)).getDrawable());
        TextView text = activity.findViewById(R.id.secondLine);
        String shown = text.getText().toString();
        // The iframe must become a "Tap to watch" link, and each table cell must become its text
        // followed by a blank line, so no cell text runs together.
        assertTrue(shown, shown.contains("Two") && shown.contains("Tap to watch") && shown.contains("A\n\nB\n\n"));
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, shown.length(), URLSpan.class);
        // The iframe's link must be the first link span in the text, since the feed has no link
        // before it.
        assertEquals("https://www.youtube.com/embed/v", links[0].getURL());
        // The author line joins the dc:creator and pubDate values after "By ".
        assertEquals("By Bob \u2022 Tue, 06 Jan 2026",
                ((TextView) activity.findViewById(R.id.author)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void drawsInlineImagesAndLeavesFailedOnesEmpty() throws Exception {
        TextView text = open(FeedServer.SECOND).findViewById(R.id.secondLine);
        ImageSpan[] images = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
        // One span per img tag exists at once, before either download ends.
        assertEquals(2, images.length);
        // getCurrent stays null until onPostExecute selects level 1.
        FeedServer.waitFor(() -> images[0].getDrawable().getCurrent() != null);
        assertEquals(40, images[0].getDrawable().getCurrent().getIntrinsicWidth());
        int width = images[0].getDrawable().getBounds().width();
        assertTrue(width > 0);
        // The bounds keep the 40x20 image's ratio: height is half the width, whatever width the
        // view gave.
        assertEquals(width / 2, images[0].getDrawable().getBounds().height());
        // gone.png answers 404, so its place stays empty.
        assertNull(images[1].getDrawable().getCurrent());
        assertTrue(text.getText().toString().contains("Two"));
    }

    @Test
    public void unknownLinkOpensMainList() throws Exception {
        // No feed item has this link, so the activity must start MainActivity and finish.
        LinkedActivity activity = open("http://localhost:8080/nothing");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsLink() throws Exception {
        LinkedActivity activity = open(FeedServer.SECOND);
        activity.findViewById(R.id.fab).performClick();
        // The fab must start a chooser titled Share via around an ACTION_SEND of the article's
        // link as plain text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(FeedServer.SECOND, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void themeItemSwitchesTheme() throws Exception {
        LinkedActivity activity = open(FeedServer.SECOND);
        // The label names the other theme, so light is the starting one.
        assertEquals("Switch to dark theme", themeItemTitle(activity));
        shadowOf(activity).clickMenuItem(R.id.action_theme);
        // The tap must store dark_theme in the default shared preferences and recreate the
        // activity in DarkTheme with the dark status bar color.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("dark_theme", false));
        LinkedActivity dark = recreated();
        assertEquals(R.style.DarkTheme, dark.getThemeResId());
        assertEquals(dark.getColor(R.color.darkcolorStatus), dark.getWindow().getStatusBarColor());
        assertEquals("Switch to light theme", themeItemTitle(dark));
    }

    @Test
    public void settingsChangeRecreatesInOtherTheme() throws Exception {
        LinkedActivity activity = open(FeedServer.SECOND);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // Pausing and stopping mimics LinkedActivity going behind SettingsActivity.
        controller.pause().stop();

        // Builds SettingsActivity from the intent LinkedActivity started, then checks the box,
        // which writes dark_theme as a user's tap would.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        ((CheckBoxPreference) settings.findPreference("dark_theme")).setChecked(true);
        settings.finish();

        // On coming back, the activity must notice the changed preference and recreate in
        // DarkTheme.
        controller.restart().start().resume();
        assertEquals(R.style.DarkTheme, recreated().getThemeResId());
    }

    @Test
    public void upGoesBack() throws Exception {
        LinkedActivity activity = open(FeedServer.SECOND);
        // android.R.id.home is the Up button in the action bar; Up must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsAdsWhenRemoveAdsIsNotOwned() throws Exception {
        LinkedActivity activity = open(FeedServer.SECOND);
        // The Inventory stub owns nothing, so the banner stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    /**
     * Robolectric shadows only instrumented classes, so the app's util package must be listed for
     * OwnedInventory to replace Inventory.
     */
    @Test
    @Config(shadows = OwnedInventory.class, instrumentedPackages = "com.valbeza.news.util")
    public void hidesAdsWhenRemoveAdsIsOwned() throws Exception {
        LinkedActivity activity = open(FeedServer.SECOND);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    /** A purchase of remove_ads, for the owned branch alone. */
    @Implements(Inventory.class)
    public static class OwnedInventory {
        @Implementation
        public boolean hasPurchase(String sku) {
            // Only remove_ads reads as owned; any other SKU still gives false.
            return sku.equals("remove_ads");
        }
    }
}
