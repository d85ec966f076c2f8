/*
 * Shows the server clock as two-digit hour, minute and second texts, refreshed once per second.
 * The constructor paints the time at once and then starts a Timer whose task hops to the UI thread
 * to repaint; detaching from the window cancels that Timer.
 */
package com.zallador.mdrmigration.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.model.MDRServerTime;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TextClockWidget extends LinearLayout {

    View view;

    @Bind(R.id.clock_hour)
    public TextView hour;

    @Bind(R.id.clock_minute)
    public TextView minute;

    @Bind(R.id.clock_second)
    public TextView second;

    private Timer timer;

    public TextClockWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        view = LayoutInflater.from(context).inflate(R.layout.text_clock_widget, this, true);
        ButterKnife.bind(this, view);

        updateClock();
        init();
    }

    /**
     * Cancelling any existing Timer first keeps repeated calls from stacking several ticking
     * tasks.
     */
    public void init() {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateClock();
                    }

                });
            }
        };

        // First tick after 1000 ms, then every 1000 ms at a fixed rate.
        timer.scheduleAtFixedRate(task, 1000, 1000);
    }

    private void updateClock() {
        Calendar c = MDRServerTime.getServerTime(getContext());

        // HOUR_OF_DAY yields 0 to 23, so 9 pm shows as "21".
        hour.setText(timeStringFromInt(c.get(Calendar.HOUR_OF_DAY)));
        minute.setText(timeStringFromInt(c.get(Calendar.MINUTE)));
        second.setText(timeStringFromInt(c.get(Calendar.SECOND)));
    }


    /**
     * Parses an integer to a string. The method always returns a string with a length of two.
     * If the given input is a lower than 10, a 0 is appended in front.
     */
    private String timeStringFromInt(int time) {
        // Left-pads with zeros to at least two characters: 7 becomes "07", while 12 and 123 are
        // returned unchanged.
        String unvollendeteAusgabe = String.valueOf(time);
        while (unvollendeteAusgabe.length() < 2) {
            unvollendeteAusgabe = "0" + unvollendeteAusgabe;
        }
        return unvollendeteAusgabe;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (timer != null) {
            timer.cancel();
        }
        // The reference is dropped, so after reattaching the clock stays still until init is
        // called again.
        timer = null;
        System.out.println("TextClockWidget.onDetachedFromWindow()");
    }
}
