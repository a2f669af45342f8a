/*
 * Shows the feed's item titles and opens the tapped one. onCreate sets the click listener, then
 * fetches the feed in an AsyncTask. onPostExecute, on the main thread, keeps the parsed items and
 * builds an adapter of their titles in the same order, so a row's position is its index in items.
 */
package com.valbeza.news;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main list: the feed's item titles. Tapping one opens it in LinkedActivity.
 */
public class MainActivity extends AppCompatActivity {

    private HandleXML rss;
    private ArrayList<Item> items;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // items is set just before the adapter, and rows exist only once the adapter is
                // set, so items is non-null when a row is tapped.
                Uri link = Uri.parse(items.get(position).getURL());
                startActivity(new Intent(Intent.ACTION_VIEW, link, MainActivity.this, LinkedActivity.class));
            }
        });

        rss = new HandleXML(getResources().getString(R.string.rssurl));
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The offline flag is dropped: a failed fetch leaves getItems empty, so the list
                // gets an adapter with no rows.
                rss.fetchXML();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                items = rss.getItems();
                List<String> titles = new ArrayList<String>();
                for (Item item : items) {
                    titles.add(item.getTitle());
                }
                listView.setAdapter(new ArrayAdapter<String>(MainActivity.this,
                        android.R.layout.simple_list_item_1, titles));
            }
        }.execute();
    }
}
