/*
 * Keeps at most one icon over the activity. show and showAlt both go through place, which removes
 * the previous icon, records the link and corner, adds a SIZE-square ImageView as extra content
 * and starts loading its picture. Taps on the view and clicks the game reports through
 * isClickInside both end in open. isDoubleClick only tests the same square and tracks timing; it
 * does not open the link.
 */
package com.adsdk.api.core.ads.gate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adsdk.api.core.AdLog;
import com.adsdk.api.core.ads.dialog.LargeIconDialog;

/**
 * An icon shown over the game, the picture at imageUrl (a plain placeholder until it has
 * loaded); a tap on it (or a click the game reports inside it) opens linkUrl.
 */
public class VideoIcon {
    public static final int SIZE = 120;
    public static final long DOUBLE_CLICK_MS = 500L;

    /**
     * The first context ever passed is kept; later getInstance arguments are ignored.
     */
    private static VideoIcon instance = null;
    /**
     * Must be an Activity, since place casts it to add the view and load the image.
     */
    private final Context context;
    private ImageView view = null;
    private String linkUrl = "";
    private int left = 0;
    private int top = 0;
    /**
     * Time of a pending first click, or 0 once a pair is complete.
     */
    private long lastClick = 0;

    private VideoIcon(Context context) {
        this.context = context;
    }

    public static VideoIcon getInstance(Context context) {
        if (instance == null) {
            instance = new VideoIcon(context);
        }
        return instance;
    }

    /** The icon's top left corner at x, y. */
    public void show(String imageUrl, String linkUrl, int iconType, int number, int x, int y, boolean isLandscape) {
        place(imageUrl, linkUrl, x, y);
    }

    /** The icon centred on x, y. */
    public void showAlt(String imageUrl, String linkUrl, int iconType, int number, int x, int y, boolean isLandscape) {
        // SIZE / 2 is 60, so centring on 300, 200 puts the corner at 240, 140.
        place(imageUrl, linkUrl, x - SIZE / 2, y - SIZE / 2);
    }

    private void place(String imageUrl, String link, int x, int y) {
        // Removing the old view first keeps only one icon on screen.
        hide();
        linkUrl = link;
        left = x;
        top = y;
        view = new ImageView(context);
        view.setImageDrawable(new ColorDrawable(Color.rgb(255, 140, 0)));
        LargeIconDialog.loadImage((Activity) context, view, imageUrl);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SIZE, SIZE);
        params.leftMargin = x;
        params.topMargin = y;
        ((Activity) context).addContentView(view, params);
    }

    private boolean inside(float x, float y) {
        // A half-open square: with left at 240, x from 240 up to 359 hits and 360 misses. It is
        // false whenever no icon is shown.
        return view != null && x >= left && x < left + SIZE && y >= top && y < top + SIZE;
    }

    public boolean isClickInside(float x, float y) {
        boolean hit = inside(x, y);
        if (hit) {
            open();
        }
        return hit;
    }

    public boolean isClickInside(float x, float y, String name) {
        AdLog.info("icon click " + name);
        return isClickInside(x, y);
    }

    /** True for the second click inside the icon within DOUBLE_CLICK_MS of the first. */
    public boolean isDoubleClick(float x, float y) {
        // A click outside leaves lastClick unchanged.
        if (!inside(x, y)) {
            return false;
        }
        long now = System.currentTimeMillis();
        boolean twice = now - lastClick <= DOUBLE_CLICK_MS;
        // A completed pair resets to 0, so a third quick click starts a new pair. The very first
        // click is never a double click, because now - 0 is far above 500.
        lastClick = twice ? 0 : now;
        return twice;
    }

    public void hide() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }

    private void open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
