/*
 * A source that produces a bitmap on demand for a given context.
 */
package com.lanvorix.mountainresort.smartimage;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage
{
  public Bitmap getBitmap(Context context);
}
