/*
 * Bridge handler that saves the caller's callback in a static field and launches BridgeActivity,
 * plus static helpers that shrink a bitmap to one fifth on each axis and turn it into a Base64
 * JPEG string. handler has to run before the activity starts so that callBack is set. toBase64
 * does not depend on handler and always goes through scale.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class TakePicture implements BridgeHandler {
    /**
     * Static, so every TakePicture shares one callback and each call to handler replaces
     * the previous one.
     */
    public static CallBackFunction callBack;
    /**
     * Set to the construction time in milliseconds. It is read only by the log line in handler,
     * where it tells instances apart.
     */
    private long id = System.currentTimeMillis();

    public TakePicture() {
    }

    @Override
    public void handler(String data, CallBackFunction function, Context context) {
        // Assigned before openCamera, so the callback is already in place when BridgeActivity is
        // started.
        callBack = function;
        Log.e("LKL", (function == null) + "  == function   id : " + this.id);
        this.openCamera(context);
    }

    public void openCamera(Context context) {
        Intent mIntent = new Intent(context, BridgeActivity.class);
        context.startActivity(mIntent);
    }

    public static Bitmap scale(Bitmap origin, double newWidth, double newHeight) {
        float width = (float) origin.getWidth();
        float height = (float) origin.getHeight();
        Matrix matrix = new Matrix();
        // The matrix scales by 0.2 on each axis, so a 1000 x 800 bitmap comes out about 200 x 160.
        // Passing filter true to createBitmap smooths the downsampling.
        float scaleWidht = 0.2F;
        float scaleHeight = 0.2F;
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
        return newBM;
    }

    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is shrunk first and then compressed at quality 80, so the Base64 text is
        // built from the smaller image.
        scale(bitmap, 600.0D, 800.0D).compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] bitmapBytes = baos.toByteArray();
        // NO_WRAP: the JPEG at quality 80 comes back as one line.
        return Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
    }
}
