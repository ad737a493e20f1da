/*
 * A dialog with a fixed 600 by 400 image that starts as a solid blue placeholder. loadImage
 * fetches the picture on a new thread and, if it decodes, sets it on the UI thread; VideoIcon uses
 * it as well. Tapping the image starts an ACTION_VIEW intent for linkUrl and dismisses the dialog.
 */
package com.adsdk.api.core.ads.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adsdk.api.core.AdLog;

import java.io.InputStream;
import java.net.URL;

/**
 * A dialog with the picture at imageUrl (a plain placeholder until it has loaded); a tap on it
 * opens linkUrl and closes the dialog.
 */
public class LargeIconDialog extends Dialog {
    public static final int WIDTH = 600;
    public static final int HEIGHT = 400;

    public LargeIconDialog(final Activity activity, final String imageUrl, final String linkUrl, int iconType, int number, int isTest, int video, int style) {
        // style is the theme resource handed to Dialog.
        super(activity, style);
        final ImageView image = new ImageView(activity);
        image.setImageDrawable(new ColorDrawable(Color.rgb(30, 110, 200)));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                dismiss();
            }
        });
        setContentView(image, new ViewGroup.LayoutParams(WIDTH, HEIGHT));
        loadImage(activity, image, imageUrl);
    }

    /** Shows the picture at imageUrl in image once it has loaded; image keeps what it shows until then. */
    public static void loadImage(final Activity activity, final ImageView image, final String imageUrl) {
        // The download and decode run off the main thread, one new thread per call.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream gives null for data it cannot decode, and then the placeholder
                    // stays.
                    if (bitmap != null) {
                        // Views may only be changed on the UI thread, so the bitmap is handed over
                        // there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a network or read error, is only logged,
                    // and the image keeps its placeholder.
                    AdLog.error(e);
                }
            }
        }.start();
    }
}
