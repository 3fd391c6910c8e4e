package com.le.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image URL off the main thread and sets it on the view; a missing URL or a failed
 * download leaves the view as it is.
 */
public class LeLoadImageUtil extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public LeLoadImageUtil(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only the first URL is loaded; a null or malformed one throws, is caught below and
            // ends as null.
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // Any failure, or a stream BitmapFactory cannot decode, gives null, so onPostExecute
            // leaves the view untouched.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
