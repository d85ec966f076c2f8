package com.zallador.mdrmigration.custom.imagehandling;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads drawable resources as view backgrounds. Subclasses decide how the bitmap is produced
 * (see {@link ImageResizer}). A load registers itself for its view; {@link #cancelWork(View)}
 * withdraws it, so a load still running for that view does not set its result.
 */
public abstract class ImageWorker {

    /**
     * Resource id of the load currently running for each view. Weak keys, so views are not kept
     * alive by this map.
     */
    private static final Map<View, Integer> PENDING_WORK =
            Collections.synchronizedMap(new WeakHashMap<View, Integer>());

    protected final Resources mResources;

    protected ImageWorker(Context context) {
        mResources = context.getResources();
    }

    /**
     * Produces the bitmap for the resource and target, or null when the resource is no bitmap
     * (e.g. a shape or colour drawable).
     */
    protected abstract Bitmap processBitmap(int drawableRes, View target);

    /**
     * Loads the drawable resource on the calling thread and sets it as the target's background.
     */
    public void loadImageSync(int drawableRes, View target) {
        // A later load for the same view overwrites this entry, so the earlier load's result is
        // dropped.
        PENDING_WORK.put(target, drawableRes);

        Drawable drawable;
        Bitmap bitmap = processBitmap(drawableRes, target);
        if (bitmap != null) {
            drawable = new BitmapDrawable(mResources, bitmap);
        } else {
            // Shape and colour resources are used as the plain drawable.
            drawable = mResources.getDrawable(drawableRes);
        }

        // only set the result if the work was not cancelled meanwhile
        Integer pending = PENDING_WORK.get(target);
        // The null check comes before unboxing, and the comparison is by int value. Of two loads
        // of the same resource, only the first to finish sets the background.
        if (pending != null && pending == drawableRes) {
            PENDING_WORK.remove(target);
            // setBackground touches the view, which Android allows only on its UI thread.
            target.setBackground(drawable);
        }
    }

    /**
     * Cancels the work running for the given view; its result will not be set.
     */
    public static void cancelWork(View view) {
        PENDING_WORK.remove(view);
    }
}
