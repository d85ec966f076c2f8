package com.zallador.mdrmigration.custom.imagehandling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Decodes drawable resources subsampled to the size they are shown at (the target view's size,
 * or the screen size while the view is not laid out yet), so large backgrounds do not take more
 * memory than needed.
 */
public class ImageResizer extends ImageWorker {

    public ImageResizer(Context context) {
        super(context);
    }

    @Override
    protected Bitmap processBitmap(int drawableRes, View target) {
        int reqWidth = target.getWidth();
        int reqHeight = target.getHeight();
        // Width and height are 0 until the view is laid out.
        if (reqWidth <= 0 || reqHeight <= 0) {
            DisplayMetrics metrics = mResources.getDisplayMetrics();
            reqWidth = metrics.widthPixels;
            reqHeight = metrics.heightPixels;
        }
        return decodeSampledBitmapFromResource(drawableRes, reqWidth, reqHeight);
    }

    /**
     * Decodes the resource with the largest power-of-two sample size that keeps both sides at
     * least as large as requested. Returns null when the resource is no bitmap.
     */
    private Bitmap decodeSampledBitmapFromResource(int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mResources, resId, options);
        // Non-bitmap resources such as XML drawables leave the size unset.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(mResources, resId, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // Doubles while half the size still reaches the request. For example, 4000x3000 for
        // 1000x750 gives 4, and the decoded bitmap is 1000x750.
        while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
