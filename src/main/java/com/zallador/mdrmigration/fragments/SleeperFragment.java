package com.zallador.mdrmigration.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.SleepModeChangedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.services.MediaPlayerService;
import com.squareup.otto.Subscribe;

/**
 * This fragment contains the logic of the sleep timer.
 * If a sleep timer is active this should be shown in the app.
 * This class also shows the remaining time.
 */
public class SleeperFragment extends BaseFragment {

    @Bind(R.id.timepicker)
    public TimePicker timepicker;
    @Bind(R.id.action_button)
    public ImageView actionButton;

    private View view;
    private TimePicker.OnTimeChangedListener onTimeChangedListener;

    private Handler mHandler;
    private Runnable updateTimepickerValueRunnable;

    private int updateTimepickerInterval = 5;
    /**
     * Starts at 1800 seconds (30 minutes), matching the picker's initial 0:30.
     */
    private int oldSecondsUntilSleep = 1800; //last value received with a SleepModeChangedEvent

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_sleep_timer, container, false);
        ButterKnife.bind(this, view);

        setActionButtonImage();

        //create a update listener that notifies the player that the sleep mode has changed
        onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                notifySleepModeChange(MediaPlayerService.isSleepModeEnabled());
            }
        };
        timepicker.setIs24HourView(true);
        // The value is set before the real listener is attached, so startup does not notify the
        // player.
        setTimepickerValue(true);
        timepicker.setOnTimeChangedListener(onTimeChangedListener);

        //create a listener that updates timepickers state; the loop of an earlier view stops first
        if (mHandler != null) {
            mHandler.removeCallbacks(updateTimepickerValueRunnable);
        }
        mHandler = new Handler();
        updateTimepickerValueRunnable = new Runnable() {
            @Override
            public void run() {
                setTimepickerValue(false);
                // Re-posts itself every 5 seconds to refresh the remaining time, until removed in
                // onDestroy.
                mHandler.postDelayed(this, updateTimepickerInterval * 1000);
            }
        };
        mHandler.postDelayed(updateTimepickerValueRunnable, updateTimepickerInterval * 1000);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the refresh loop so it does not keep touching the picker after destruction.
        mHandler.removeCallbacks(updateTimepickerValueRunnable);

        super.onDestroy();
    }

    /**
     * Sets the time picker to the remaining sleep time without notifying the player.
     *
     * @param init true if the controls should be initialised
     */
    private void setTimepickerValue(boolean init) {
        // A no-op listener is swapped in so setting values here does not send a sleep-mode event
        // back.
        timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                //Do not notify the player while the values are set here
            }
        });

        if (init) {
            timepicker.setCurrentHour(0);
            timepicker.setCurrentMinute(30);
        }

        //Update the time picker values if a sleep time remains
        int timeUntilSleep = MediaPlayerService.getSecondsUntilSleep();
        // At zero or below the picker keeps its current value.
        if (timeUntilSleep > 0) {
            // Minutes are rounded up before the hours are taken, for example 3661 s gives
            // ceil(3661/60) = 62 min, shown as 1:02, and 3570 s gives 60 min, shown as 1:00.
            int minutesUntilSleep = (int) Math.ceil(timeUntilSleep / 60D);
            timepicker.setCurrentHour(minutesUntilSleep / 60);
            timepicker.setCurrentMinute(minutesUntilSleep % 60);

        }
        //Since the data is now set up, we register again the listener
        timepicker.setOnTimeChangedListener(onTimeChangedListener);
    }


    @OnClick(R.id.action_button)
    public void onActionButtonClicked() {
        // A stopped player means sleep mode cannot be toggled; an error dialog is shown instead.
        if (MediaPlayerService.getPlayerStatus() == MediaPlayerService.STATUS_STOPPED) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.sleeper_error).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.show();
        } else {
            boolean enabled = !MediaPlayerService.isSleepModeEnabled();
            notifySleepModeChange(enabled);
        }
    }

    /**
     * This method informs the MediaPlayerService that the sleep mode has changed.
     *
     * @param isSleepModeEnabled new sleep mode value, true if sleep mode is enabled
     */
    private void notifySleepModeChange(boolean isSleepModeEnabled) {
        //A time of 0:00 is corrected depending on the previous value
        if (timepicker.getCurrentHour() == 0 && timepicker.getCurrentMinute() == 0) {
            // 0:00 is not allowed as a duration. The previous value shows which way the picker
            // wrapped: from 0:01 (60 s) it goes to 23:59, from 1:00 to 23:00, from 23:00 (82800 s)
            // to 0:00 + 1 h, and otherwise to 0:01. The picker keeps values in range, so the wraps
            // are set as 59 and 23; the listener is off while correcting.
            timepicker.setOnTimeChangedListener(null);
            if (oldSecondsUntilSleep == 60) {
                timepicker.setCurrentMinute(59);
                timepicker.setCurrentHour(23);
            } else if (oldSecondsUntilSleep == 3600) {
                timepicker.setCurrentHour(23);
            } else if (oldSecondsUntilSleep == 82800) {
                timepicker.setCurrentHour(timepicker.getCurrentHour() + 1);
            } else {
                timepicker.setCurrentMinute(timepicker.getCurrentMinute() + 1);
            }
            timepicker.setOnTimeChangedListener(onTimeChangedListener);
        }

        // Duration in seconds, for example 1:30 gives 5400.
        int time = timepicker.getCurrentHour() * 3600 + timepicker.getCurrentMinute() * 60;

        //Post to event bus to notify the player
        EventBusProvider.getInstance().post(new SleepModeChangedEvent(isSleepModeEnabled, time));
    }

    /**
     * changes the image of the action button depending on the current sleep mode state.
     */
    private void setActionButtonImage() {
        actionButton.setImageDrawable(getResources().getDrawable(MediaPlayerService.isSleepModeEnabled() ? R.drawable.button_cancel : R.drawable.button_activate));
    }

    //region EventBus events

    /**
     * Updates the UI of the sleep mode when the sleep mode has changed.
     *
     * @param sleepModeChangedEvent Event with the new sleep mode status value and the new seconds until sleep value
     */
    @Subscribe
    public void sleepModeChanged(SleepModeChangedEvent sleepModeChangedEvent) {
        // Stored so notifySleepModeChange can tell which way a wrap to 0:00 came from.
        oldSecondsUntilSleep = sleepModeChangedEvent.getSecondsUntilSleep();
        setActionButtonImage();
        setTimepickerValue(false);
    }

    //endregion
}
