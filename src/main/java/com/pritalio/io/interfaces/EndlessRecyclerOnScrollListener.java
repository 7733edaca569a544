/*
 * Calls onLoadMore once a drag or fling settles with the last item fully shown, but only when the
 * latest scroll step moved toward the end. onScrolled records that direction for
 * onScrollStateChanged to check.
 */
package com.pritalio.io.interfaces;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表上拉到最后一项时加载更多
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    // 是否正在向上滑动
    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The RecyclerView must use a LinearLayoutManager, or this cast throws.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 停止滑动，且最后一项可见时加载更多
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isSlidingUpward
                && manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Overwritten on each scroll step, so only the direction of the latest step counts.
        isSlidingUpward = dy > 0;
    }

    /**
     * 加载更多数据
     */
    public abstract void onLoadMore();
}
