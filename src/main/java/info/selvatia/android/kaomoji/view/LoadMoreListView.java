/*
 * Adds a loading footer and an end-of-list check to a list. The scroll listener remembers the last
 * first and visible counts and, when the last row comes into view after scrolling past the first
 * screen, calls the observer with a total item count it has not reported yet. resetScroll forgets
 * these counts so the same total can fire again, and showFooter and setPremium control what the
 * footer shows.
 */
package info.selvatia.android.kaomoji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import info.selvatia.android.kaomoji.R;

public class LoadMoreListView extends ListView
        implements AbsListView.OnScrollListener {
    private LinearLayout footerView;

    /**
     * Last values seen by onScroll; totalItemCount holds the total at which the observer last
     * fired, so each list size fires once.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private boolean premium;
    private ScrollObserver observer;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        // Initialize loader.
        footerView = (LinearLayout) ListView.inflate(context, R.layout.loading, null);

        // The footer stays in the list from creation, so the totals passed to onScroll include it.
        addFooterView(footerView);

        setOnScrollListener(this);

        setFooterDividersEnabled(false);

        resetScroll();
    }

    // Reset properly.
    public void resetScroll() {
        // The footer is hidden only in premium mode; otherwise its visibility is left as it is.
        if (premium) {
            footerView.setVisibility(GONE);
        }

        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
    }

    // Show loading footer.
    public void showFooter() {
        footerView.setVisibility(VISIBLE);
    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem,
                         int visibleItemCount,
                         int totalItemCount) {
        // Skips repeated calls where nothing moved, so only real scrolling reaches the end check.
        if (this.firstVisibleItem == firstVisibleItem &&
                this.visibleItemCount == visibleItemCount) {
            return;
        }

        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;

        if (observer == null) {
            return;
        }

        // Example: total 20, first 12, visible 8 leaves 0 rows below the screen; 12 is more than
        // 8, so this fires unless 20 was already reported.
        if (totalItemCount - (firstVisibleItem + visibleItemCount) == 0) {
            // Rows still near the top, for example a short list that fits on one screen with first
            // 0, never ask for more.
            if (firstVisibleItem <= visibleItemCount) {
                return;
            }

            // The last item has visible on the screen.
            if (this.totalItemCount == totalItemCount) {
                return;
            }

            observer.onScrollEnd(totalItemCount);

            this.totalItemCount = totalItemCount;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public interface ScrollObserver {
        public void onScrollEnd(int offset);
    }

    public void setObserver(ScrollObserver observer) {
        this.observer = observer;
    }

    public void setPremium(boolean premium) {
        // The footer's progress bar is shown only in premium mode.
        ProgressBar progressBar = footerView.findViewById(R.id.loader);
        if (premium) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
        this.premium = premium;
    }
}
