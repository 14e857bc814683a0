/*
 * Shows the wrapped adapter's rows plus, while keepOnAppending is true, one trailing loading row
 * whose first bind starts a background append; subclasses supply the loading view and the load
 * hooks.
 */
package cn.bj.jalmetia.android.client.view.adapter;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LoadingListAdapter extends LoadingListWrapperAdapter{
	
	View loadingView = null;
	int loadingPosition=-1;
	public AtomicBoolean keepOnAppending=new AtomicBoolean(false);
	
	class AppendTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			appendMoreData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after appendMoreData has returned in the background; clearing
			// loadingView lets the next bind of the last row build a new view and start a new
			// task.
			keepOnAppending.set(cacheInBackground());
			
			loadingView=null;
			loadingPosition=-1;
			dealMoreData();
		}
		
		
	}
	
	public LoadingListAdapter(ListAdapter wrapperedAdapter) {
		super(wrapperedAdapter);
	}
	
	@Override
	public int getCount() {
		if(keepOnAppending.get())
			return super.getCount()+1;
		else
			return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItemView=null;
		// With 20 data rows and the flag on, getCount is 21 and position 20 is the loading row.
		if(position==super.getCount() && keepOnAppending.get()){
			
			// Later binds while a task runs reuse the same view, so only one append runs at a
			// time.
			if(loadingView==null){
				loadingView=getLoadingView(parent);
				loadingPosition=position;
				new AppendTask().execute();
			}
			
			listItemView=loadingView;
		}else{
			// Passing null keeps a recycled loading view from being reused as a data row.
			if(convertView==loadingView)
				listItemView=super.getView(position,null, parent);
			else
				listItemView=super.getView(position, convertView, parent);
		}
		
		return listItemView;
	}
		
	protected abstract View getLoadingView(ViewGroup parent);
	protected abstract boolean cacheInBackground();
	protected abstract void appendMoreData();
	protected abstract void dealMoreData();
	protected abstract void rebindloadingView(int position, View loadingView);
	
}
