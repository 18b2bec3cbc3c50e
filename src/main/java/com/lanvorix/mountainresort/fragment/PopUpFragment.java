/*
 * Shows a popup for one property of a node: its localized label as the title and one row per
 * localized allowed value. A close button asks the host, cast to FragmentListener, to go back.
 * newInstance stores the node and the property key as arguments, and onCreate reads them back;
 * onCreateView needs both because it looks up the node's template. Rows are inflated by a chain of
 * AsyncTasks, each of which adds its row on the UI thread and then starts the task for the next
 * index.
 */
package com.lanvorix.mountainresort.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.beans.Template;
import com.lanvorix.mountainresort.listeners.FragmentListener;
import com.lanvorix.mountainresort.widgets.EisTextView;
import com.lanvorix.mountainresort.widgets.HighLightLayout;
import com.lanvorix.mountainresort.widgets.InfoRowProperties;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PopUpFragment extends Fragment implements View.OnClickListener {

	private String keyproperty;
	private Node node;
	private WeakReference<Activity> fatherActivity;
	private static final String TAG = PopUpFragment.class.getSimpleName();
	/**
	 * These argument keys must match the ones read in onCreate.
	 */
	public static Fragment newInstance(Node node, String keyProperty) {
		
		Fragment f = new PopUpFragment();
		Bundle args = new Bundle();
		args.putSerializable("NODES", node);
		args.putString("key_property", keyProperty);
		
		f.setArguments(args);
		return f;
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fatherActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void onClick(View v) {
		((FragmentListener)fatherActivity.get()).goBack();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments()!=null){
			keyproperty= getArguments().getString("key_property");
			node= (Node) getArguments().getSerializable("NODES");
		}else{
			// Without arguments both fields stay null; onCreateView reads node.id_template, so the
			// popup has to be made through newInstance.
			keyproperty= null;
			node= null;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.pop_up, container, false);

        
        // The label and the allowed values for keyproperty both come from the node's template.
        Template t= DefApp.getInstance().getTemplateFromIdTemplate(node.id_template);
        ((EisTextView)rootView.findViewById(R.id.property_name)).setText((String) t.getLocalizedLabel(keyproperty));
        
        ((HighLightLayout)rootView.findViewById(R.id.close)).setOnClickListener(this);
        ArrayList<String> allowedChildren= t.getLocalizedAllowedValuesByPropertyKey(keyproperty);
        // The chain starts at index 0 and fills the info_container view inside rootView.
        AsyncLayoutInflater asyncLayoutInflater=new AsyncLayoutInflater(inflater,R.id.info_container, rootView,  allowedChildren,keyproperty,(String) t.getLocalizedLabel(keyproperty),0);
        asyncLayoutInflater.executeConcurrently();
        
		
		return rootView;
		
    }
	
	// Inflates one row per allowed value, starting the task for the next row once this one is added
	private class AsyncLayoutInflater extends AsyncTask<String, String, String>{
		/**
		 * Held weakly so that a pending task does not keep the inflater, the view tree or the list
		 * alive; get() returns null once they are collected.
		 */
		WeakReference<LayoutInflater> inflater;
		int container;
		WeakReference<View> rootView;
		// the row is held here until it is added: nothing else holds it before that
		View viewProcessed;
		WeakReference<ArrayList<String>> allowedChildren;
		/**
		 * Index in allowedChildren of the value this task's row shows.
		 */
		int indexRecursive;
		String keyproperty, localizedKey;
		
		AsyncLayoutInflater(LayoutInflater inflater,int container,View rootView, ArrayList<String> allowedChildren, String keyproperty, String localizedKey, int indexRecursive){
			this.inflater = new WeakReference<LayoutInflater>(inflater);
			this.container = container;
			this.rootView = new WeakReference<View>(rootView);
			this.allowedChildren = new WeakReference<ArrayList<String>>(allowedChildren);
			this.indexRecursive=indexRecursive;
			this.keyproperty=keyproperty;
			this.localizedKey=localizedKey;
			
		}
		@Override
		protected String doInBackground(String... params) {
			// Inflated with no parent and not attached; the row is added to the container later,
			// in onPostExecute on the UI thread.
			InfoRowProperties newLayout= (InfoRowProperties)inflater.get().inflate(R.layout.info_row_property_three, null,false);
			newLayout.setAllowedChildren(indexRecursive,keyproperty,localizedKey,allowedChildren.get());
			viewProcessed = newLayout;
			return null;
		}
		
		@SuppressLint("NewApi")
		public void executeConcurrently(){
			// executeOnExecutor exists only from API 11, and from then on plain execute() would
			// queue every task on one serial executor, so the thread pool is named explicitly.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				execute();
			} else {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		
		@Override
	    protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the view tree is gone or has no container, the row is dropped and the failure
			// logged, but the chain still goes on.
			try{
				((ViewGroup)rootView.get().findViewById(container)).addView(viewProcessed);
			}catch(Exception ec){
				Log.e(TAG, "rootView not found");
			}
			// Stops after the last value: for three values, tasks run for 0, 1 and 2, and at 2 the
			// test 2 < 2 fails.
			if(indexRecursive<allowedChildren.get().size()-1){
				indexRecursive++;
				// The next task copies the references back out of the weak ones and gets the next
				// index.
				AsyncLayoutInflater child = new AsyncLayoutInflater(inflater.get(),container,rootView.get(),allowedChildren.get(),keyproperty,localizedKey,indexRecursive);
				child.executeConcurrently();
			}
	    }
	}
	

	
}
