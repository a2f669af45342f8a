/*
 * Supplies Html.fromHtml with one drawable per image tag. getDrawable returns an empty
 * LevelListDrawable at once and starts an AsyncTask that downloads and decodes the image off the
 * main thread. onPostExecute, back on the main thread, adds the bitmap as level 1 and selects it,
 * sets its bounds, and resets the view's text so the layout measures the new size. The returned
 * object stays the one the text's image span draws, which is why filling it later shows the
 * picture.
 */
package com.valbeza.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Gives Html.fromHtml a place for each image at once, and fetches the image in the background;
 * once decoded, it fills the place, sized to the text view's width, and the text is laid out again.
 */
public class ImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Context context;

    public ImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable place = new LevelListDrawable();
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    InputStream in = new URL(params[0]).openStream();
                    try {
                        // decodeStream gives null for bytes it can't decode, which also leaves the
                        // place empty.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // An image that can't be fetched leaves its place empty.
                if (bitmap == null) {
                    return;
                }
                int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (width <= 0) {
                    width = bitmap.getWidth();
                }
                // Keeps the aspect ratio with integer division: a 40x20 bitmap in a 300-pixel-wide
                // view gets 300*20/40 = 150. Before layout, when the view has no width yet, the
                // bitmap keeps its 40x20.
                int height = bitmap.getHeight() * width / bitmap.getWidth();
                place.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                place.setLevel(1);
                place.setBounds(0, 0, width, height);
                textView.setText(textView.getText());
            }
        }.execute(source);
        return place;
    }
}
