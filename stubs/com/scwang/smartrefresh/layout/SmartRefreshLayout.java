/* Stand-in for SmartRefreshLayout 1.x (not served by a registry): a FrameLayout that turns a vertical
 * drag past a threshold at the top (or bottom) of its content into onRefresh (or onLoadMore). */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = -1;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private final int touchSlop;
    private final float threshold;
    private float downX;
    private float downY;
    private int pull = NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
    }

    @Override
    public void finishLoadMore() {
        loadingMore = false;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pull = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                pull = pullOf(ev);
                return pull != NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pull = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == NONE) {
                    pull = pullOf(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                release(ev.getY() - downY);
                pull = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pull = NONE;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** The pull this move starts, if it is a vertical drag the content can't take itself. */
    private int pullOf(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return NONE;
        }
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (dy > 0 && enableRefresh && !refreshing
                && (content == null || !content.canScrollVertically(-1))) {
            return PULL_DOWN;
        }
        if (dy < 0 && enableLoadMore && !loadingMore
                && (content == null || !content.canScrollVertically(1))) {
            return PULL_UP;
        }
        return NONE;
    }

    private void release(float dy) {
        if (pull == PULL_DOWN && dy >= threshold && enableRefresh && !refreshing) {
            refreshing = true;
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (pull == PULL_UP && -dy >= threshold && enableLoadMore && !loadingMore) {
            loadingMore = true;
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        }
    }
}
