/*
 * Row that shows one property of a Node: setNode reads the label and value at position index,
 * renders the value as HTML, and for some property keys swaps the value for an icon built by
 * loadImageForProperty or loadImageTitle. Rows whose label or value is empty, undefined or an
 * object placeholder hide themselves. When a touch is released, the row passes the node and its
 * property key to the hosting context, which must implement PopUpListener.
 */
package com.lanvorix.mountainresort.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.PopUpListener;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.tool.Tools;

public class GeneralRowProperties extends RelativeLayout {
  private static final String TAG = GeneralRowProperties.class.getSimpleName();
  /**
   * Held strongly, unlike in GeneralRowLayout; stays null until setNode, and onTouchEvent checks
   * for that before opening a popup.
   */
  private Node node;
  /**
   * Position of the shown property within node, used for the label, value and key lookups.
   */
  private int index;

  /**
   * Picks the icon by the node's template: slopes cards combine the DIFFICULTY drawable with the
   * value at index as marker label, lift cards use the LIFT_TYPE drawable with an empty label, and
   * other templates leave image_property untouched.
   */
  public void loadImageForProperty() {

    StretchyImageView icon_img = (StretchyImageView) this.findViewById(R.id.image_property);

    String templateName =
        DefApp.getInstance().getTemplateFromIdTemplate(this.node.id_template).name.toLowerCase();

    if (templateName.equals(Node.NodeType.SLOPES_CARD)) {
      // Failures in the slopes branch are swallowed; the lift branch below has no try, so its
      // exceptions reach whoever called or posted this method.
      try {
        int resImageIcon =
            this.getResources().getIdentifier(
                (String) this.node.getLocalizedValue(Node.Property.DIFFICULTY), "drawable",
                this.getContext().getPackageName());
        icon_img.setImageBitmap(Tools.createMarker(getContext(), resImageIcon,
            (String) this.node.getLocalizedValueByIndex(this.index), 15));
        icon_img.setVisibility(View.VISIBLE);
      } catch (Exception e) {

      }

    } else if (templateName.equals(Node.NodeType.LIFTS_CARD)
        || templateName.equals(Node.NodeType.LIFTS_CARD_2)) {
      // The drawable is found by the LIFT_TYPE string; getIdentifier yields 0 for an unknown name,
      // and that 0 is passed on to createMarker as is.
      int resImageIcon =
          this.getResources().getIdentifier(
              (String) this.node.getLocalizedValue(Node.Property.LIFT_TYPE), "drawable",
              this.getContext().getPackageName());
      icon_img.setImageBitmap(Tools.createMarker(getContext(), resImageIcon, "", 15));
      icon_img.setVisibility(View.VISIBLE);
	
    }
  }

  /**
   * Shows the drawable from getImageForTitle in image_property; any exception leaves the view as
   * it was.
   */
  public void loadImageTitle() {
    StretchyImageView icon_img = (StretchyImageView) this.findViewById(R.id.image_property);

    try {
    
      int resImageIcon = this.node.getImageForTitle(getContext());
      icon_img.setImageResource(resImageIcon);
      icon_img.setVisibility(View.VISIBLE);
    } catch (Exception e) {

    }

  }

  public GeneralRowProperties(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {

  }

  public GeneralRowProperties(Context context) {
    super(context);
    init(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  /**
   * Expects the inflated layout to contain label and value EisTextViews; any exception during
   * binding is logged and hides the whole row.
   */
  public void setNode(int index, Node node) {
    this.node = node;
    this.index = index;
    try {
      String templateName =
          DefApp.getInstance().getTemplateFromIdTemplate(this.node.id_template).name.toLowerCase();

      EisTextView label = (EisTextView) this.findViewById(R.id.label);
      EisTextView value = (EisTextView) this.findViewById(R.id.value);
      String label_text = this.node.getLabelByPropertyIndex(this.index);

      String val = (String) this.node.getLocalizedValueByIndex(this.index);

      // Underscores become spaces, e.g. a label snow_depth shows as snow depth.
      label.setText(label_text.replace("_", " "));
      // The value is parsed as HTML, so tags in it render as styled text.
      value.setText(Html.fromHtml(val));

      // The key at index, not the label text, decides whether the value is replaced by an icon.
      String propertyName = this.node.getKeyAtIndex(this.index);
      // SLOPES and LIFTS
      if (propertyName.equals(Node.Property.NUMBER)
          || propertyName.equals(Node.Property.LIFT_TYPE)) {

        // For NUMBER and LIFT_TYPE the text value is cleared and set GONE, so only the icon from
        // loadImageForProperty remains.
        value.setText("");
        value.setVisibility(View.GONE);
        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
          public void run() {

            loadImageForProperty();
          }
        });

      } else if (propertyName.equals(Node.Property.NAME)
          || propertyName.equals(Node.Property.CONDITION)) {

        // News cards reuse both fields: value shows DATE and NAME joined by a space, and label
        // shows the BODY parsed as HTML and is made visible explicitly.
        if (templateName.equals(Node.NodeType.NEWS_CARD)) {
          value.setText((String) this.node.getLocalizedValue(Node.Property.DATE) + " "
              + this.node.getLocalizedValue(Node.Property.NAME));
          label.setText(Html.fromHtml((String) this.node.getLocalizedValue(Node.Property.BODY)));
          label.setVisibility(View.VISIBLE);
        }
        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
          public void run() {

            // NAME and CONDITION rows get the title image next to their text.
            loadImageTitle();
          }
        });

      }

      // Runs after all binding, so a row holding, e.g., the value undefined is fully bound and
      // then hidden; undefined and [object Object] are what JavaScript produces when undefined or
      // an object is turned into a string.
      if (label_text.equals("") || label_text.equals("undefined") || val.equals("")
          || val.equals("undefined") || val.equals("[object Object]")) {

        this.setVisibility(View.GONE);
      }
    } catch (Exception e) {
     // Reached, for example, when label_text or val is null or the context is not an Activity; the
     // row is hidden rather than left half-filled.
     Log.e("GeneralRowProperties", "error on setNode");
      this.setVisibility(View.GONE);
    }

  }

  /**
   * Returns true for every event so the row keeps receiving the gesture after ACTION_DOWN; only
   * ACTION_UP does anything.
   */
  public boolean onTouchEvent(MotionEvent e) {
    if (e.getAction() == MotionEvent.ACTION_DOWN)
    {
    
    }else if (e.getAction() == MotionEvent.ACTION_UP) {

      // A row that was never given a node ignores taps.
      if (node != null) {
        String propertyForPopUp = node.getKeyAtIndex(this.index);
        // NUMBER is mapped to DIFFICULTY for the popup; the SERVICE_IMAGE and LIFT_TYPE branches
        // keep the key unchanged, and any other key passes through as it is.
        if (propertyForPopUp.equals(Node.Property.NUMBER)) {
          propertyForPopUp = Node.Property.DIFFICULTY;
        } else if (propertyForPopUp.equals(Node.Property.SERVICE_IMAGE)) {
          propertyForPopUp = Node.Property.SERVICE_IMAGE;
        } else if (propertyForPopUp.equals(Node.Property.LIFT_TYPE)) {
          propertyForPopUp = Node.Property.LIFT_TYPE;
        }

         // Null or empty keys open nothing; otherwise the context is cast to PopUpListener, which
         // throws ClassCastException if it does not implement that interface.
         if (!(propertyForPopUp==null || propertyForPopUp.equals(""))){
        ((PopUpListener) this.getContext()).tapOnProperties(node, propertyForPopUp);
         }
      }

    }
    return true;
  }

}
