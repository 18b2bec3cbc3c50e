/*
 * ListView that drives a parallax effect: on every scroll change it looks up the headerImage and
 * header_meteo views in its grandparent and scrolls each vertically by a fraction of how far the
 * first visible row has moved.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.lanvorix.mountainresort.R;

public class EisListView extends ListView {

	public EisListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EisListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EisListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

	}
	
	@Override
	  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// parallax scrolling of the header views placed next to the list
		View images=((View)getParent().getParent()).findViewById(R.id.headerImage);
		if (images!=null){
			 try{
				 // The offset is the first visible child's top relative to the top padding,
				 // negated and halved; e.g. a top of -200 with padding 0 gives -(-200)/2 = 100, so
				 // the image moves at half the list's speed.
				 images.scrollTo(0, -(getChildAt(0).getTop()-getPaddingTop())/2);
			 }catch(Exception e){
			 }
		 }
		View headerMeteo=((View)getParent().getParent()).findViewById(R.id.header_meteo);
		if (headerMeteo!=null){
			 try{
				 // The same offset divided by 10 makes header_meteo drift more slowly; when the
				 // list has no children getChildAt(0) is null and the exception is caught and only
				 // logged.
				 headerMeteo.scrollTo(0,-(getChildAt(0).getTop()-getPaddingTop())/10);
			 }catch(Exception e){
				 Log.e("EisListView", "no child foudn in list");
			 }

		 }
		
		
	    }
	
}
