/*
 * Wraps a ListAdapter and adds one loading row at the end while more data may exist. The first
 * time getView is asked for that row, it inflates the pending view and starts an AppendTask. The
 * task runs cacheInBackground off the UI thread; its result decides whether appending continues.
 * Then onPostExecute calls appendCachedData, or onException if loading threw, and refreshes the
 * list. Subclasses supply the two abstract steps and may replace getPendingView.
 */
package cn.jalmetia.mcity.ui.adapters.pager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EndlessAdapter extends AdapterWrapper {
    private View pendingView = null;
    /**
     * Written in doInBackground on a worker thread and read on the UI thread, hence atomic. Once
     * false, the extra row disappears and no further loads start.
     */
    private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
    private int pendingResource = -1;
    private Context context;

    public EndlessAdapter(ListAdapter wrapped) {
        super(wrapped);
    }

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        super(wrapped);
        this.context = context;
        this.pendingResource = pendingResource;
    }

    @Override
    public int getCount() {
        // With 10 wrapped rows and appending on, the count is 11; the eleventh is the loading row.
        return (keepOnAppending.get() ? super.getCount() + 1 : super
                .getCount());
    }

    @Override
    public int getItemViewType(int position) {
        // The loading row gets IGNORE_ITEM_VIEW_TYPE so the ListView does not recycle it with
        // ordinary rows.
        return (position == getWrappedAdapter().getCount() ? IGNORE_ITEM_VIEW_TYPE
                : super.getItemViewType(position));
    }

    @Override
    public int getViewTypeCount() {
        return (super.getViewTypeCount() + 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;

        if (position != super.getCount() || !keepOnAppending.get()) {
            result = super.getView(position, convertView, parent);
        } else {
            // pendingView doubles as the in-flight flag, so repeated getView calls for the footer
            // reuse it instead of starting another task.
            if (pendingView == null) {
                pendingView = getPendingView(parent);
                new AppendTask().execute();
            }
            result = pendingView;
        }
        return (result);
    }

    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    protected boolean onException(View pendingView, Exception e) {
        Log.e("EndlessAdapter", "Exception in cacheInBackground()", e);
        return (false);
    }

    protected View getPendingView(ViewGroup parent) {
        // The one-argument constructor leaves context null, so subclasses built that way must
        // override this method.
        if (context == null) {
            throw new RuntimeException(
                    "You must either override getPendingView() or "
                            + "supply a pending View resource via the constructor");
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pendingView = inflater.inflate(pendingResource, parent, false);
        // The footer takes no focus or clicks, so it cannot be selected like a data row.
        pendingView.setFocusable(false);
        pendingView.setClickable(false);
        return (pendingView);
    }

    protected Context getContext() {
        return (context);
    }

    class AppendTask extends AsyncTask<Void, Void, Exception> {

        @Override
        protected Exception doInBackground(Void... params) {
            Exception result = null;

            try {
                // An exception skips this set, leaving the decision to onException in
                // onPostExecute.
                keepOnAppending.set(cacheInBackground());
            } catch (Exception e) {
                result = e;
            }

            return (result);
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e == null) {
                appendCachedData();
            } else {
                keepOnAppending.set(onException(pendingView, e));
            }

            // Clearing pendingView lets the next getView of the footer start a fresh load.
            // notifyDataSetChanged then redraws the list with the new rows, or without the footer.
            pendingView = null;
            notifyDataSetChanged();
        }
    }
}
