// Stand-in for the pull-to-refresh list widget library (not served by any registry).
package pulldowntorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a refreshable view under a header line. Dragging down by more than PULL_DISTANCE pixels
 * while the view is scrolled to its top starts a refresh: the header says so and the listener's
 * onRefresh runs, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header's texts. */
    public class LoadingLayoutProxy {
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdated = label;
            updateHeader();
        }
    }

    static final int PULL_DISTANCE = 100;
    private static final String PULL_LABEL = "Pull down to refresh";
    private static final String REFRESHING_LABEL = "Refreshing...";

    protected final TextView header;
    private final T refreshableView;
    private OnRefreshListener<T> listener;
    private boolean refreshing = false;
    private CharSequence lastUpdated = null;
    private float downY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setPadding(16, 12, 16, 12);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateHeader();
        refreshableView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                onPull(event);
                return false;
            }
        });
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at the top. */
    protected abstract boolean isReadyForPull();

    private void onPull(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = isReadyForPull() ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            if (downY >= 0 && !refreshing && event.getY() - downY > PULL_DISTANCE) {
                downY = -1;
                refreshing = true;
                updateHeader();
                if (listener != null)
                    listener.onRefresh(this);
            }
            break;
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy();
    }

    public void onRefreshComplete() {
        refreshing = false;
        updateHeader();
    }

    private void updateHeader() {
        String text = refreshing ? REFRESHING_LABEL : PULL_LABEL;
        if (lastUpdated != null)
            text += "\nLast updated: " + lastUpdated;
        header.setText(text);
    }
}
