package cn.jalmetia.mcity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose first row is a refresh header. The header is folded away until the list, at its
 * top, is dragged down; dragged past the header's height and let go, it shows "正在刷新..." and calls
 * the listener until onRefreshComplete. The header always takes position 0 unless
 * setPullRefresh(false) removes it.
 */
public class PullToRefreshListView extends ListView {

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    public static interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private TextView header;
    private int headerHeight;
    private int state = DONE;
    private float startY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        setHeader(0, "下拉刷新");
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * false removes the header, so rows start at position 0 and nothing is pulled.
     */
    public void setPullRefresh(boolean pullRefresh) {
        if (!pullRefresh) {
            removeHeaderView(header);
            onRefreshListener = null;
        }
    }

    /**
     * Folds the header away again. Does nothing harmful when no refresh is running.
     */
    public void onRefreshComplete() {
        state = DONE;
        setHeader(0, "下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onRefreshListener != null && state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = isAtTop() ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startY < 0 && isAtTop()) {
                        startY = ev.getY();
                    }
                    if (startY >= 0) {
                        // Half the finger's way, so the header follows with some resistance.
                        int pulled = (int) Math.max(0, (ev.getY() - startY) / 2);
                        state = pulled == 0 ? DONE : pulled > headerHeight ? RELEASE : PULL;
                        setHeader(pulled, state == RELEASE ? "松开刷新" : "下拉刷新");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                        state = REFRESHING;
                        setHeader(headerHeight, "正在刷新...");
                        onRefreshListener.onRefresh();
                    } else {
                        onRefreshComplete();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setHeader(int height, String text) {
        header.setText(text);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }
}
