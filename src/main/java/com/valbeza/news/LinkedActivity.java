/*
 * Shows one article that was opened through a link: the intent's data URI is compared with the URL
 * of each item fetched from the RSS feed, and the matching item's title, HTML body, author, date
 * and a share button are shown. If no item matches, MainActivity is started and this screen
 * finishes. The theme comes from the "dark_theme" preference and is applied before the layout is
 * inflated; the menu flips that preference and recreates the activity. Billing setup, then an
 * inventory query for "remove_ads", decides whether the banner ad is loaded or destroyed.
 */
package com.valbeza.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeza.news.util.IabHelper;
import com.valbeza.news.util.IabResult;
import com.valbeza.news.util.Inventory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class LinkedActivity extends AppCompatActivity {

    private SharedPreferences sharedPrefs;
    private Context context;
    private boolean darkTheme = false;

    private HandleXML rss;
    private ArrayList<Item> items;
    private AbsListView listView;
    private Intent intent;
    private AppBarLayout appbar;
    private FloatingActionButton fab;
    private Uri data;
    private int position = -1;
    private LinearLayout progress;
    private JellyBeanSpanFixTextView description;
    private TextView author;
    private NestedScrollView scroll;

    private static IabHelper mHelper;
    /**
     * Ads are loaded on every path except a successful query that finds the "remove_ads" purchase,
     * where the AdView is destroyed without ever loading.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (mHelper == null) {
                setupAds();
            } else {
                // Is it a failure?
                if (result.isFailure()) {
                    setupAds();
                    return;
                }

                // Do we have the premium upgrade?
                if (inventory.hasPurchase(sku)) {
                    AdView mAdView = (AdView) findViewById(R.id.adView);
                    mAdView.destroy();
                } else {
                    setupAds();
                }
            }
        }
    };
    private static final String sku = "remove_ads";

    /**
     * The theme must be set before setContentView so the inflated views use it; the content views
     * start hidden and only refresh() reveals them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        themeCheck();

        setContentView(R.layout.activity_article);

        // Set up action bar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Show ads if not purchased
        String base64EncodedPublicKey = getString(R.string.public_key);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // A NullPointerException during billing setup falls back to showing ads rather than
        // leaving the activity without them.
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {

                    if (!result.isSuccess()) {
                        setupAds();
                    } else if (mHelper == null) {
                        setupAds();
                    } else {
                        // Query your inventory.
                        List<String> skus = new ArrayList<String>();
                        // Same value as the sku constant, so the query and the hasPurchase check
                        // name the same product.
                        skus.add("remove_ads");
                        mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
                    }

                }
            });
        } catch (NullPointerException e) {
            setupAds();
        }


        listView = (AbsListView) findViewById(R.id.listview);
        rss = new HandleXML(getResources().getString(R.string.rssurl));
        description = (JellyBeanSpanFixTextView)findViewById(R.id.secondLine);
        author = (TextView)findViewById(R.id.author);

        scroll = (NestedScrollView) findViewById(R.id.scrollView);
        scroll.setVisibility(View.GONE);

        appbar = (AppBarLayout) findViewById(R.id.appbar);
        appbar.setVisibility(View.GONE);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        progress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        progress.setVisibility(View.VISIBLE);

        intent = getIntent();
        data = intent.getData();
        refresh();
    }

    /**
     * fetchXML runs on a background thread; onPostExecute runs on the UI thread, so every view
     * change happens there after the feed is read.
     */
    private void refresh() {
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
            boolean offline;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(String... params) {
                offline = rss.fetchXML();
                return null;
            }

            protected void onPostExecute(Void result) {
                items = rss.getItems();

                // Every item is checked, so if several URLs equal the link, the last match's index
                // wins; position stays -1 when none match.
                for (int i = 0; i < items.size(); i++) {
                    Item item = items.get(i);
                    if (item.getURL().equals(data.toString())) {
                        position = i;
                    }
                }

                // An unknown or stale link leads to the main list instead of an empty article
                // screen.
                if (position == -1) {
                    intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Item item = items.get(position);

                    CollapsingToolbarLayout collapsingToolbar =
                            (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
                    collapsingToolbar.setTitle(item.getTitle());

                    ImageView backdrop = (ImageView) findViewById(R.id.backdrop);
                    Drawable myDrawable = getResources().getDrawable(R.drawable.cover_photo);
                    backdrop.setImageDrawable(myDrawable);

                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }

                    String htmlString = item.getHTML().replaceAll("<iframe", "<br/><a")
                            .replaceAll("src=\"https://www.youtube.com/", "href=\"https://www.youtube.com/")
                            .replaceAll("src=\"//www.youtube.com/", "href=\"https://www.youtube.com/")
                            .replaceAll("</iframe>", "Tap to watch</a><br/>");
                    description.setText(Html.fromHtml(htmlString,
                                    new ImageGetter(description, context),
                                    new Html.TagHandler() {
                        @Override
                        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                            if (tag.equalsIgnoreCase("td")) {
                                if (!opening) output.append("\n\n");
                            }
                        }
                    }
                    ));
                    // Without LinkMovementMethod the links in the body, including the rewritten
                    // video links, would not respond to taps.
                    description.setMovementMethod(LinkMovementMethod.getInstance());

                    // Produces a byline such as "By Jane • Mon, 01 Jan", using a bullet as
                    // separator.
                    author.setText("By " + item.getAuthor() + " \u2022 " + item.getDate());

                    String shareURL = item.getURL();

                    // The share button sends the article URL as plain text through the system
                    // chooser.
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                                    shareURL);
                            startActivity(Intent.createChooser(sharingIntent, "Share via"));
                        }
                    });

                    // The spinner is swapped for the content only after an item was found and
                    // filled in.
                    progress.setVisibility(View.GONE);
                    scroll.setVisibility(View.VISIBLE);
                    appbar.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.VISIBLE);
                }
            }

        };
        task.execute();
    }

    /**
     * darkTheme records which theme was applied so onResume can detect a later change to the
     * preference. On Lollipop and newer the status bar colour is set to match the chosen theme.
     */
    private void themeCheck() {
        if (sharedPrefs.getBoolean("dark_theme", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.darkcolorStatus));
            }
            darkTheme = true;
            setTheme(R.style.DarkTheme);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            darkTheme = false;
            setTheme(R.style.LightTheme);
        }
    }

    /**
     * Builds a default ad request for the layout's AdView and makes it visible.
     */
    public void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article, menu);

        MenuItem actionTheme = menu.findItem(R.id.action_theme);

        // The menu item offers the theme opposite to the one stored.
        if(!sharedPrefs.getBoolean("dark_theme", false)) {
            actionTheme.setTitle("Switch to dark theme");
        } else {
            actionTheme.setTitle("Switch to light theme");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings:
                Intent i = new Intent(context, SettingsActivity.class);
                startActivity(i);
                break;
            // Flips the stored preference, then recreate() reruns onCreate so themeCheck applies
            // the new theme.
            case R.id.action_theme:
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if(!sharedPrefs.getBoolean("dark_theme", false)) {
                    editor.putBoolean("dark_theme", true);
                } else {
                    editor.putBoolean("dark_theme", false);
                }
                editor.apply();
                recreate();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Catches a theme change made on another screen, such as Settings, while this one was in
        // the background.
        if (darkTheme != sharedPrefs.getBoolean("dark_theme", false)) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the body text before the activity is torn down.
        description.setText(null);
        super.onDestroy();
    }
}
