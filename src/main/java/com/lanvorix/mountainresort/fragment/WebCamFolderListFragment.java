/*
 * Lists the children of the Node passed in the arguments in an EisListView and forwards taps to a
 * TapListener. onCreateView binds a WebCamListAdapter built on an empty Node, then starts
 * AddListElementAsync. The task walks the node's children in the background and publishes each
 * one. onProgressUpdate adds each child to the adapter on the UI thread, and onPostExecute
 * refreshes the list once at the end. A tap calls the listener with the position and the folder
 * node, so setListener must be called before the user can tap.
 */
package com.lanvorix.mountainresort.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.adapters.WebCamListAdapter;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.widgets.EisListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebCamFolderListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String                     TAG = WebCamFolderListFragment.class.getSimpleName();
    public static ArrayList<String>                 forbiddenProperties=new ArrayList<String>();
     private WeakReference<Fragment>                 me;
    /**
     * Set through setListener and used only in onItemClick.
     */
    private WeakReference<TapListener>              listener;
    private Node                                    node;
    int                                             pos;

    /**
     * The index goes under "INDEX" and the node under "NODES", the keys onCreate reads back.
     */
    public static Fragment newInstance(int i, Node node) {
        Fragment fragment = new WebCamFolderListFragment();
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
        View rootView = inflater.inflate(R.layout.webcam_folder_list_fragment,container, false);
        // The adapter starts from a fresh empty Node, so the list shows nothing until children are
        // added.
        WebCamListAdapter la=new WebCamListAdapter(getActivity(), new Node());
        EisListView list= (EisListView) rootView.findViewById(R.id.list);
        list.setAdapter(la);
        list.setOnItemClickListener(this);
        // The task is given the fragment's node as the source and the bound adapter as the target.
        AddListElementAsync adderAsync=new AddListElementAsync(node, la);
        adderAsync.executeConcurrently();
        return rootView;
    }

    class AddListElementAsync extends AsyncTask<Void,Node,Void> {

        private WeakReference<Node> node;
        private WeakReference<WebCamListAdapter> la;

        public AddListElementAsync(Node node, WebCamListAdapter la) {
            this.node=new WeakReference<Node>(node);
            this.la=new WeakReference<WebCamListAdapter> (la);
        }

        @Override
        protected Void doInBackground(Void... param) {
            // Only reads the node off the UI thread; each child is handed to publishProgress so
            // the adapter is changed on the UI thread.
            for (Node currNode:node.get().children) {
                publishProgress(currNode);
            }
            return null;
        }
        
        public void executeConcurrently() {
            // Up to API 12 a plain execute() is used; later versions use the thread pool so this
            // does not wait behind other AsyncTasks.
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1)
                super.execute();
            else
                this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        @Override
        protected void onPostExecute(Void res) {
            // One refresh after the loop ends covers every node added during progress updates.
            la.get().notifyDataSetChanged();
        }
        
        @Override
        protected void onProgressUpdate(Node... currNode) {
            // Each update carries a single child, the one published for that step of the loop.
            la.get().addNode(currNode[0]);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Passes the tapped row position together with the folder node itself rather than a child
        // node.
        listener.get().onTapOnNode(position, node);
        
    }
}
