/*
 * Lists the apps that can receive an image through ACTION_SEND, and sends the image file at the
 * path passed in the arguments to whichever app is tapped. newInstance stores the path, and
 * onCreate reads it back. onCreateView inflates the layout and starts a background task that
 * queries the package manager, sorts the matches by label and builds the adapter. The task's
 * onPostExecute then attaches that adapter and this fragment as the click listener.
 * onActivityCreated sets up the analytics tracker that onItemClick sends a hit through before
 * launching the chosen app.
 */
package com.lanvorix.mountainresort.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.adapters.ActionAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareFragment extends Fragment implements AdapterView.OnItemClickListener{
    private static final String     TAG = ShareFragment.class.getSimpleName();
    /**
     * Built on the background thread and read in onPostExecute and onItemClick; the click listener
     * is set only after this is assigned.
     */
    private Adapter                 actionAdapter;
    private WeakReference<Activity>  fatherActivity;
    private ListView                listAction;  
    /**
     * Set in onCreateView so the task's onPostExecute can register this fragment as the list's
     * click listener.
     */
    private ShareFragment           me;
    private String                  url;
    private Tracker                 mGaTracker;
    private GoogleAnalytics         mGaInstance;

    /**
     * The path goes under "IMAGE_PATH", the exact key onCreate looks for; fragment arguments
     * survive re-creation by the framework.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putString("IMAGE_PATH", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public ShareFragment() {
    }

    /**
     * Returns at once; the list stays empty until the task's onPostExecute runs.
     */
    private void loadApps(View rootView) {
        AsyncLoadShareApp asyncLoadShareApp = new AsyncLoadShareApp(rootView);
        asyncLoadShareApp.executeConcurrently();
    }
    
    @Override
    public void onAttach(Activity fatherActivity) {
        this.fatherActivity=new WeakReference<Activity>(fatherActivity);
        super.onAttach(fatherActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("IMAGE_PATH")) 
            url=getArguments().getString("IMAGE_PATH");
        else
            url="";
    }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.share_fragment, container,
                false);
        me=this;
        loadApps(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        //init google analytics
        mGaInstance = GoogleAnalytics.getInstance(getActivity());
        // The tracker is created here, after the activity exists, and must exist before
        // onItemClick sends its hit through it.
        mGaTracker = mGaInstance.getTracker(getResources().getString(R.string.ga_trackingId));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        try {
            Uri imageToUri = Uri.parse("file://" + url);            
            
            //log statistics on GA
            HashMap<String, String> hitParameters = new HashMap<String, String>();
            hitParameters.put(Fields.HIT_TYPE, "appview");
            hitParameters.put(Fields.SCREEN_NAME, "onShareOnApp");
            // The same hit map is sent through EasyTracker and through the tracker created in
            // onActivityCreated.
            EasyTracker.getInstance(getActivity()).send(hitParameters);
            mGaTracker.send(hitParameters);
            // pos indexes the sorted list the adapter was built from, so it picks the ResolveInfo
            // of the tapped row.
            final ResolveInfo activity = (ResolveInfo) actionAdapter.getItem(pos);
                    
            Intent sendIntent = new Intent();
            // An explicit component sends the intent straight to the chosen activity, with no
            // system chooser.
            sendIntent.setComponent(new ComponentName(activity.activityInfo.packageName, activity.activityInfo.name));
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageToUri);
            startActivity(sendIntent);
        } catch (Exception e) {
            // Any exception in the block, such as ActivityNotFoundException from startActivity,
            // ends up here as a toast instead of a crash.
            Toast.makeText(getActivity(), getResources().getString(R.string.error_share), Toast.LENGTH_LONG).show();
        }
     
    }

    private class AsyncLoadShareApp extends AsyncTask<String, String, String> {
        View rootView;
        
        AsyncLoadShareApp (View rootView) {
            this.rootView=rootView;
        }
        
        @Override
        protected String doInBackground(String... params) {
            // the view's context stays while the fragment may already be detached
            PackageManager packageManager = rootView.getContext().getPackageManager();
            // The query intent carries the same action and MIME type that onItemClick sends, so
            // only apps able to accept that share are listed.
            Intent fakeIntent = new Intent(Intent.ACTION_SEND, null);
            fakeIntent.setType("image/*");
            // MATCH_DEFAULT_ONLY keeps activities that declare the default category;
            // GET_RESOLVED_FILTER fills each ResolveInfo's matched filter.
            List<ResolveInfo> list = packageManager.queryIntentActivities(fakeIntent, PackageManager.MATCH_DEFAULT_ONLY|PackageManager.GET_RESOLVED_FILTER);
                    // Sorting by display label sets the row order, and onItemClick relies on that
                    // same order through the adapter.
                    Collections.sort(list, new ResolveInfo.DisplayNameComparator(packageManager));
                    // The field is assigned here so onPostExecute, on the UI thread, can set its
                    // adapter.
                    listAction=(ListView) rootView.findViewById(R.id.listAction);
                    actionAdapter=new ActionAdapter(rootView.getContext(), list);
            return null;
        }
        
        public void executeConcurrently() {
            // Up to API 12 a plain execute() is used; later versions run it on the thread pool, so
            // other queued AsyncTasks do not delay it.
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1)
                this.execute();
            else
                this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        
        @Override
        protected void  onPostExecute(String res) {
            // Runs on the UI thread, the only place the ListView is touched.
            listAction.setAdapter((ListAdapter) actionAdapter);
            listAction.setOnItemClickListener(me);           
        }        
    }
}
