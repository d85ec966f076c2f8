package com.zallador.mdrmigration.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen, bitmap, date and text helpers used across the UI.
 */
public class UIUtils {

    /**
     * Longest side in pixels a picture may have before it is uploaded.
     */
    private static final int MAX_PICTURE_SIZE = 1024;

    /**
     * Format of the playlist start times, e.g. "2016-03-10 14:05:12".
     */
    private static final String DATE_FORMAT_YYYYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss";

    /**
     * True on large and extra large screens.
     */
    public static boolean isTablet(Context context) {
        // The mask isolates the size bits, because screenLayout holds other flags too. XLARGE is
        // above LARGE, so both pass.
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Current screen width in pixels; follows the orientation.
     */
    public static int getDeviceScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimension.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * The app's texts are German, so the app formats and upper-cases with the German locale.
     */
    public static Locale getAppLocale() {
        return Locale.GERMANY;
    }

    /**
     * Converts density independent pixels to pixels, e.g. 21 dip are 63 px at density 3.
     */
    public static int dipToPx(int dip, Context context) {
        // The result is rounded to the nearest pixel: 21 dip at density 1.5 is 31.5 and gives 32.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales a bitmap to exactly the given size in pixels.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int widthPx, int heightPx) {
        return Bitmap.createScaledBitmap(bitmap, widthPx, heightPx, true);
    }

    /**
     * Scales a picture down, keeping its aspect ratio, so that its longer side is at most
     * 1024 px; smaller pictures are returned unchanged.
     */
    public static Bitmap scalePictureIfNecessary(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longerSide = Math.max(width, height);
        if (longerSide <= MAX_PICTURE_SIZE) {
            // The same instance is returned here, not a copy.
            return bitmap;
        }
        // For example, 4000x3000 gives factor 0.256 and a 1024x768 result.
        float factor = (float) MAX_PICTURE_SIZE / longerSide;
        // Each side is at least 1 px; 5000x1 would otherwise round its height to 0.
        int newWidth = Math.max(1, Math.round(width * factor));
        int newHeight = Math.max(1, Math.round(height * factor));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Parses a date like "2016-03-10 14:05:12" (yyyy-MM-dd HH:mm:ss) as a time of the device's
     * time zone, the zone the server time is read in (MDRServerTime).
     *
     * @return the date, or null if the text is missing or has another format
     */
    public static Date getDateFromYYYYMMDD_HHMMSS(String dateString) {
        if (dateString == null) {
            return null;
        }
        // A new format is created per call because SimpleDateFormat is not thread safe. Parsing is
        // lenient and ignores text after the match.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_YYYYMMDD_HHMMSS, getAppLocale());
        try {
            return format.parse(dateString.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses a duration "HH:mm:ss", "mm:ss" or plain seconds to seconds, e.g. "00:03:25" gives
     * 205. A missing or unreadable duration gives 0.
     */
    public static int parseDurationToSeconds(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        int seconds = 0;
        try {
            for (String part : duration.trim().split(":")) {
                // Each part multiplies the total so far by 60, so "1:30" gives 90. An empty part,
                // as in "1::2", makes the whole result 0.
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    /**
     * Short label of a channel for the alarm's channel row: the title without its first word
     * (the station name all channels share), e.g. "JUMP Channel" gives "Channel". A title of one
     * word is returned as it is.
     */
    public static String getChannelShortName(String channelTitle) {
        String title = channelTitle.trim();
        int firstSpace = title.indexOf(' ');
        if (firstSpace < 0) {
            return title;
        }
        // Trimming removes extra spaces after the first word.
        return title.substring(firstSpace + 1).trim();
    }
}
