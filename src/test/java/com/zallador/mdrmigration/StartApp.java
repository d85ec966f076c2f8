/*
 * Runs as a JUnit test but serves as a launcher: it starts the backend unless -Dbackend=off,
 * starts the app through AppTestSupport, prints each header with its visible sub items and the
 * current screen, then renders the window into target/screen.png. GraphicsMode NATIVE makes
 * Robolectric draw real pixels into the bitmap.
 */
package com.zallador.mdrmigration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zallador.mdrmigration.fragments.BaseFragment;
import com.zallador.mdrmigration.model.MDRJumpNavigation;
import com.zallador.mdrmigration.model.navigation.NavigationHeaderItem;
import com.zallador.mdrmigration.model.navigation.NavigationSubItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start as a host does it: `mvn -q test -Dtest=StartApp` (-Dbackend=off: without the backend
 * stand-in). Prints the drawer's entries and the screen shown, writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any value other than "off", including no property at all, starts the backend.
        if (!"off".equals(System.getProperty("backend"))) {
            AppTestSupport.backend();
        }
        MainActivity activity = AppTestSupport.startApp().get();

        System.out.println("Navigation:");
        for (NavigationHeaderItem header : MDRJumpNavigation.getInstance().getHeaderItems()) {
            System.out.println("  " + header.getTitle());
            for (NavigationSubItem sub : header.getVisibleMainNavSubItems()) {
                System.out.println("      " + sub.getTitle());
            }
        }
        BaseFragment screen = (BaseFragment) activity.getCurrentFragment();
        // The sub item part is added only when the screen has one selected, e.g.
        // "WebContainerFragment - Startseite / Überblick".
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - "
                + screen.getNavigationCurrentHeaderItem().getTitle()
                + (screen.getNavigationCurrentSubItem() != null ? " / " + screen.getNavigationCurrentSubItem().getTitle() : ""));

        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at exactly 480x800, the bitmap's size, makes the
        // drawn tree fill the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
