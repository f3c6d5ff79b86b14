package clickguard;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stands in for the ClickGuard library's ClickGuard, which no registry here serves.
 * Guards a View.OnClickListener against repeated clicks: after one click, further clicks are
 * ignored for the watch period. The click twin of {@link ItemClickGuard}.
 */
public final class ClickGuard {
    // 默认观察时间：1秒
    public static final long DEFAULT_WATCH_PERIOD_MILLIS = 1000L;

    private ClickGuard() {
    }

    public static View.OnClickListener wrap(final View.OnClickListener onClickListener) {
        if (onClickListener == null) {
            throw new IllegalArgumentException("onClickListener shouldn't be null!");
        }
        return new View.OnClickListener() {
            private final Handler mHandler = new Handler(Looper.getMainLooper());
            private boolean mWatching = false;
            private final Runnable mRest = new Runnable() {
                @Override
                public void run() {
                    mWatching = false;
                }
            };

            @Override
            public void onClick(View v) {
                if (mWatching) {
                    return;
                }
                mWatching = true;
                mHandler.postDelayed(mRest, DEFAULT_WATCH_PERIOD_MILLIS);
                onClickListener.onClick(v);
            }
        };
    }
}
