/*
 * Builds a column of WebCamRowLayout rows, one for each child of the Node passed in the arguments,
 * and adds them one at a time in child order. onCreateView inflates the holder layout and starts
 * the first AsyncLayoutInflater at index 0. Each task inflates a row in the background and gives
 * it the node, its index and the tap listener. On the UI thread it adds the row to the view with
 * id scrollContent, then starts the next task for the following index until the last child.
 * setListener must be called before onCreateView, because every row task reads the listener.
 */
package com.lanvorix.mountainresort.fragment;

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
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.widgets.WebCamRowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebCamFolderFragment extends Fragment {

    private static final String                     TAG = WebCamFolderFragment.class.getSimpleName();
    public static ArrayList<String>                 forbiddenProperties=new ArrayList<String>();
     private WeakReference<Fragment>                 me;
    /**
     * Set through setListener; each row task calls get() on it in doInBackground, so it must be
     * set first.
     */
    private WeakReference<TapListener>              listener;
    /**
     * Deserialized from the arguments; its children count decides how many row tasks run.
     */
    private Node                                    node;
    int                                             pos;

    /**
     * The index goes under "INDEX" and the node under "NODES" as a Serializable, the keys onCreate
     * reads.
     */
    public static Fragment newInstance(int i, Node node) {
        Fragment fragment = new WebCamFolderFragment();
        Bundle args = new Bundle();
        args.putInt("INDEX", i);
        args.putSerializable("NODES", node);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity father) {
        super.onAttach(father);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments pos becomes 1 and node stays null.
        if (getArguments() != null) {
            pos=getArguments().getInt("INDEX");
            node=(Node) getArguments().getSerializable("NODES");
        } else {
            pos=1;
            node=null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        me=new WeakReference<Fragment>(this);
        View rootView = inflater.inflate(R.layout.webcam_folder_fragment,container, false);
        // The container is passed as a view id and looked up in rootView when each row is added;
        // the chain starts at child 0.
        AsyncLayoutInflater asyncLayoutInflater=new AsyncLayoutInflater(inflater,R.id.scrollContent,rootView,node,0);
        asyncLayoutInflater.executeConcurrently();
        return rootView;
    }

    // Inflates one row per child node, chaining a new task for each following child
    private class AsyncLayoutInflater extends AsyncTask<String,String,String> {

        WeakReference<LayoutInflater>      inflater;
        /**
         * A view id, not a view; resolved against rootView in every onPostExecute.
         */
        int                     container;
        WeakReference<View>                rootView;
        WeakReference<View>                 viewProcessed;
        WeakReference<Node>                 node;
        /**
         * Which child of the node this task's row shows; each follow-up task gets one more.
         */
        int                     indexRecursive;

        AsyncLayoutInflater(LayoutInflater inflater,int container, View rootView,Node node,int index) {
            this.inflater=new WeakReference<LayoutInflater>(inflater);
            this.container=container;
            this.rootView= new WeakReference<View>(rootView);
            this.node=new WeakReference<Node>(node);
            this.indexRecursive=index;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Inflated with no parent; it is attached later on the UI thread in onPostExecute.
            WebCamRowLayout rowLayout = (WebCamRowLayout) inflater.get().inflate(R.layout.webcam_row_list, null,false);
            // The row gets both its index and the whole node, not a single child.
            rowLayout.setNode(indexRecursive,node.get());
            rowLayout.setListener(listener.get());
            viewProcessed=new WeakReference<View>(rowLayout);
            return null;
        }

        public void executeConcurrently() {
            // Up to API 12 a plain execute() is used; later versions use the thread pool, so rows
            // are not queued behind other AsyncTasks.
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1)
                super.execute();
            else
                this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // If the root view is gone or has no such container, the error is logged and this row
            // is skipped, but the chain below still goes on.
            try {
                ((ViewGroup)rootView.get().findViewById(container)).addView(viewProcessed.get());
            } catch (Exception e) {
                Log.e(TAG, "rootView not found");
            }
            // With 3 children, tasks run for indexes 0, 1 and 2; at 2 the test 2 < 2 fails and the
            // chain stops. The first task runs for index 0 even when there are no children.
            if (indexRecursive<node.get().children.size()-1) {
                // The pre-increment also advances this task's own field before passing it to the
                // next task.
                AsyncLayoutInflater child=new AsyncLayoutInflater(inflater.get(),container,rootView.get(),node.get(),++indexRecursive);
                child.executeConcurrently();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setListener(Object o) {
        // The argument is cast to TapListener, so any other type throws ClassCastException here.
        listener=new WeakReference<TapListener>((TapListener) o);

    }
}
