// Stand-in for the PullToRefreshAndLoad library's Pullable (not served here): tells the layout
// whether its content is at the top (may be pulled down) or at the bottom (may be pulled up).
package com.jingchen.pulltorefresh.pullableview;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
