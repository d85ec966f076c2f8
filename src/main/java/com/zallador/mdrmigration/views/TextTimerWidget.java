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

import java.util.Timer;
import java.util.TimerTask;

/**
 * Count-up timer shown as MM:SS, starting at 00:00 and advancing once per second after start is
 * called.
 */
public class TextTimerWidget extends LinearLayout {

    View view;

    @Bind(R.id.clock_minute)
    public TextView minute;

    @Bind(R.id.clock_second)
    public TextView second;

    private int minutes = 0;
    private int seconds = 0;

    private Timer timer;

    public TextTimerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        view = LayoutInflater.from(context).inflate(R.layout.text_timer_widget, this, true);
        ButterKnife.bind(this, view);

        minute.setText(timeStringFromInt(minutes));
        second.setText(timeStringFromInt(seconds));

        // The Timer is created here; after detach it is cancelled and dropped, and start makes a
        // new one. After stop it is cancelled and cannot schedule again, so start then throws.
        timer = new Timer();
    }

    private void updateClock() {
        // Seconds roll over at 59, e.g. 00:59 becomes 01:00; minutes are not capped, so 100 shows
        // as "100".
        if (seconds == 59) {
            seconds = 0;
            minutes += 1;
        } else {
            seconds += 1;
        }

        minute.setText(timeStringFromInt(minutes));
        second.setText(timeStringFromInt(seconds));
    }


    /**
     * Parses an integer to a string. The method always returns a string with a length of two.
     * If the given input is a lower than 10, a 0 is appended in front.
     */
    private String timeStringFromInt(int time) {
        String unvollendeteAusgabe = String.valueOf(time);
        while (unvollendeteAusgabe.length() < 2) {
            unvollendeteAusgabe = "0" + unvollendeteAusgabe;
        }
        return unvollendeteAusgabe;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (timer != null) timer.cancel();
        timer = null;
        System.out.println("TextTimerWidget.onDetachedFromWindow()");
    }

    public void stop() {
        if (timer != null) timer.cancel();
    }

    public void start() {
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

        // Each call to start adds another task, so two calls make the count advance twice per
        // second.
        if (timer == null) timer = new Timer();
        timer.scheduleAtFixedRate(task, 1000, 1000);
    }

}
