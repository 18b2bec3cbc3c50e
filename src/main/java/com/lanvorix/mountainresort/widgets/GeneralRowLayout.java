/*
 * Row view for lists of Node items, filled in one of two ways. setNodeViewHolder writes a node's
 * name, icon, status image and lift-card caption into a ListAdapter.ViewHolder, while setNode
 * treats the row as showing child number index of a parent node and finds its own views by id.
 * Both store the node, and the holder, only through weak references, and every load method reads
 * them back with get(), so they work only while those objects are still reachable.
 */
package com.lanvorix.mountainresort.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.adapters.ListAdapter;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.tool.Tools;

import java.lang.ref.WeakReference;

public class GeneralRowLayout extends RelativeLayout {

  private static final String TAG = GeneralRowLayout.class.getSimpleName();

  /**
   * Held weakly so the row never keeps a node alive; in setNode mode it is the parent whose
   * children list is indexed, in holder mode it is the row's own node.
   */
  private WeakReference<Node> node;
  private WeakReference<ListAdapter.ViewHolder> holder;
  /**
   * Child position used by setNode and by loadImage and loadImageStatus; setNodeViewHolder leaves
   * it unchanged.
   */
  private int index;
  private boolean isList=true;

  public GeneralRowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {

  }

  public GeneralRowLayout(Context context) {
    super(context);
    init(context);
  }

  /**
   * Draws the indexed child's icon with its label through Tools.createMarker, passing 15 as the
   * last argument; any failure, including a cleared reference or a missing icon_img view, is
   * swallowed and the view keeps its previous image and visibility.
   */
  public void loadImage() {
    try {
      StretchyImageView icon_img = (StretchyImageView) this.findViewById(R.id.icon_img);
      int res = node.get().children.get(index).getImageIcon(getContext());
      String label = node.get().children.get(index).getLabelForIcon(getContext());
      icon_img.setImageBitmap(Tools.createMarker(getContext(), res, label, 15));
      icon_img.setVisibility(View.VISIBLE);
    } catch (Exception e) {
    }
  }

  public void loadImageStatus() {

    try {

      StretchyImageView status_img = (StretchyImageView) this.findViewById(R.id.status_img);
      // The child's STATUS string is used as a drawable resource name in this app's package;
      // getIdentifier returns 0 when no drawable has that name.
      int resImageIcon =
          this.getResources().getIdentifier(
              (String) node.get().children.get(index).getLocalizedValue(Node.Property.STATUS),
              "drawable", this.getContext().getPackageName());
      status_img.setImageResource(resImageIcon);

      status_img.setVisibility(View.VISIBLE);
    } catch (Exception e) {

    }
  }

  public void loadImageStatusViewHolder() {

    // This read is outside the try, so the weak reference must still hold the node when the method
    // runs.
    String status = (String) node.get().getLocalizedValue(Node.Property.STATUS);

    // A null or empty STATUS hides the status image with INVISIBLE rather than GONE, so it still
    // occupies its space in the row.
    if (status != null && !status.equals("")) {

      try {
        int resImageIcon =
            this.getResources().getIdentifier(status, "drawable", this.getContext().getPackageName());
        holder.get().status_img.setImageResource(resImageIcon);

        holder.get().status_img.setVisibility(View.VISIBLE);
      } catch (Exception e) {
      }

    } else {
    	holder.get().status_img.setVisibility(View.INVISIBLE);
    }

  }

  public void loadImageViewHolder() {
    try {
	
      int res = node.get().getImageIcon(getContext());
	
      // A resource id of 0 from getImageIcon means no icon, so the information drawable is shown;
      // otherwise a marker bitmap combines the icon with the label from getLabelForIcon.
      if (res == 0) {
    
        holder.get().icon_img.setImageResource(R.drawable.information);
        holder.get().icon_img.setVisibility(View.VISIBLE);
      } else {
        String label = node.get().getLabelForIcon(getContext());
        holder.get().icon_img.setImageBitmap(Tools.createMarker(getContext(), res, label, 15));
        holder.get().icon_img.setVisibility(View.VISIBLE);
        
      }
    } catch (Exception e) {
    	// Any exception from getImageIcon, getLabelForIcon or createMarker falls back to the same
    	// information drawable as the zero case.
    	holder.get().icon_img.setImageResource(R.drawable.information);
    	holder.get().icon_img.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Holder mode: binds node straight into viewHolder, whose label, icon_img, status_img and
   * under_image fields must all be set.
   */
  public void setNodeViewHolder(int index, Node node, ListAdapter.ViewHolder viewHolder,WeakReference<Context> context ) {
    this.isList=true;
    this.node = new WeakReference<Node>(node);
    this.holder = new WeakReference<ListAdapter.ViewHolder>(viewHolder);
    // The template name is looked up from id_template and lower-cased before it is compared with
    // the NodeType constants.
    String templateName =
        DefApp.getInstance().getTemplateFromIdTemplate(this.node.get().id_template).name.toLowerCase();
    viewHolder.label.setText((String) this.node.get().getLocalizedValue(Node.Property.NAME));
    // Icon and status load synchronously here, whereas setNode posts them through runOnUiThread.
    loadImageViewHolder();
    loadImageStatusViewHolder();
    
    // Only lift-card templates show under_image, with text from getLabelForIconLeft; every other
    // template sets it GONE so it takes no space.
    if (templateName.equals(Node.NodeType.LIFTS_CARD)
            || templateName.equals(Node.NodeType.LIFTS_CARD_2)) {
          String    under_image= this.node.get().getLabelForIconLeft(getContext());
          viewHolder.under_image.setVisibility(View.VISIBLE);
          viewHolder.under_image.setText(under_image);

        }else{

          viewHolder.under_image.setVisibility(View.GONE);
        }

  }

  /**
   * Shows child number index of node using views found by id inside this row; nothing is set when
   * node has no children.
   */
  public void setNode(int index, Node node) {
    this.isList=false;
    this.node = new WeakReference<Node>(node);
    this.index = index;
    // Only emptiness is checked, so index must still be below children.size().
    if (this.node.get().children.size() > 0) {
      EisTextView label = (EisTextView) this.findViewById(R.id.label);
      label.setText((String) this.node.get().children.get(this.index).getLocalizedValue(Node.Property.NAME));

      ((Activity) this.getContext()).runOnUiThread(new Runnable() {
        public void run() {
          // Posting with runOnUiThread needs the context to be an Activity, otherwise the cast
          // throws, and it runs at once when already on the UI thread.
          loadImage();
        }
      });
      // The status image is loaded only when the child's STATUS differs from the empty string; the
      // value must be non-null because equals is called on it.
      if (!this.node.get().children.get(this.index).getLocalizedValue(Node.Property.STATUS)
          .equals("")) {
        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
          public void run() {
            loadImageStatus();
          }
        });

      }

      // Uses the child's id_template rather than the parent's, so the caption depends on the
      // child's card type.
      String templateName =
          DefApp.getInstance()
              .getTemplateFromIdTemplate(this.node.get().children.get(this.index).id_template).name.toLowerCase();
    Log.i(TAG, templateName);
      // Lift-card children get the caption text, others have under_image set GONE; the first
      // branch never sets VISIBLE, so the view keeps whatever visibility the layout gave it.
      if (templateName.equals(Node.NodeType.LIFTS_CARD)
          || templateName.equals(Node.NodeType.LIFTS_CARD_2)) {
        String    under_image= this.node.get().children.get(this.index).getLabelForIconLeft(getContext());
        ((EisTextView) this.findViewById(R.id.under_image)).setText(under_image);
      }else{
        ((EisTextView) this.findViewById(R.id.under_image)).setVisibility(View.GONE);
      }

    }

  }

}
