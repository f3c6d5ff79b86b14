// Stand-in for xUtils' BitmapUtils (not served here): loads the image at a URL on a background
// thread and shows it in the view; loading waits while a list is flung.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();
    private boolean mPaused = false;

    /**
     * The context goes unused and nothing is cached, so each display call downloads the image
     * again; xUtils keeps loaded bitmaps in memory and disk caches.
     */
    public BitmapUtils(Context context) {
    }

    public void display(final ImageView view, final String url) {
        view.setTag(url);
        if (url == null) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (mLock) {
                        while (mPaused) {
                            mLock.wait();
                        }
                    }
                    final Bitmap bitmap;
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception ignored) {
                    // the view keeps its placeholder
                }
            }
        });
    }

    public void setPaused(boolean paused) {
        synchronized (mLock) {
            mPaused = paused;
            mLock.notifyAll();
        }
    }
}
