/*
 * Rotates an overlay bitmap a quarter turn, draws it over a decoded image and returns the result
 * as PNG bytes. convertToImage and convertToByteArray do the same work, and both end in
 * combineImages.
 */
package com.lanvorix.mountainresort.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class PictureFaker
{
    private static final String TAG = PictureFaker.class.getSimpleName();

    /**
     * The canvas takes c's size, so s is drawn over it from the top-left corner and any part
     * beyond c is cut off.
     */
    public static byte[] combineImages(Bitmap c, Bitmap s, Context context)
    {
        int width = c.getWidth();
        int height = c.getHeight();

        Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);

        comboImage.drawBitmap(s, 0f, 0f, null);

        // Encode the combined image as PNG
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        cs.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    public static byte[] convertToByteArray(byte[] data, Bitmap newBmp, Activity activity)
    {
        byte[] bytes = null;

        // Null data, or data that doesn't decode, gives null, and newBmp is then left untouched.
        if (data != null)
        {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

            if (bmp != null)
            {

                Bitmap mutableBitmap = bmp.copy(bmp.getConfig(), true);

                bmp.recycle();
                Matrix matrix = new Matrix();
                // Rotating by -90 degrees swaps the sides: a 1920x1080 overlay becomes 1080x1920.
                matrix.postRotate(-90);

                Bitmap rotatedBitmap = Bitmap.createBitmap(newBmp, 0, 0, newBmp.getWidth(), newBmp.getHeight(), matrix, true);
                // newBmp is recycled here, so the caller can't draw it again after a successful
                // call.
                newBmp.recycle();
                bytes = combineImages(mutableBitmap, rotatedBitmap, activity);

            }

        }
        return bytes;
    }

    public static byte[] convertToImage(byte[] bytes, Bitmap newBmp, Activity activity)
    {
        return convertToByteArray(bytes, newBmp, activity);
    }
}
