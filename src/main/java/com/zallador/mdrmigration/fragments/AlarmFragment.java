/*
 * Shows and edits one stored alarm: the wake-up channel, the time, the repeat weekdays and an
 * on/off toggle. onCreateView binds the views, opens the ALARM_PREF preferences and then fills
 * each control from them. Every listener writes its change into fields and calls saveData, which
 * commits all alarm keys together and posts AlarmStateChangedEvent on the event bus.
 * alarmStateChanged receives that event while BaseFragment has the fragment registered, from
 * onResume to onPause, and rereads the active flag to refresh the button image.
 */
package com.zallador.mdrmigration.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.AlarmStateChangedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.onair.MDRJumpOnAirChannel;
import com.zallador.mdrmigration.views.CustomTextView;
import com.zallador.mdrmigration.views.MultiSpinner;
import com.zallador.mdrmigration.xml.MediaStreamXML;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmFragment extends BaseFragment {

    private View view;

    @Bind(R.id.timepicker) public TimePicker timepicker;
    @Bind(R.id.alarm_channel_list) public LinearLayout channelListView;
    @Bind(R.id.repeat_spinner) public MultiSpinner repeatSpinner;
    @Bind(R.id.action_button) public ImageView actionButton;

    private ArrayList<MDRJumpOnAirChannel> channelList;
    private boolean alarmActive = false;
    private TextView selectedChannelTextview = null;
    /**
     * Title of the chosen channel. It is matched against channel titles by exact string equality
     * and saved under ALARM_CHANNEL_TITLE.
     */
    private String selectedChannleTitle;
    private int alarmHour;
    private int alarmMinute;
    /**
     * Index 0 is Monday through index 6 Sunday, matching the order of repeatList; each entry is
     * stored as ALARM_WEEKDAYS_ followed by its index.
     */
    private boolean[] selectedWeekdays = new boolean[7];
    /**
     * Not changed by this class; saveData writes its current value as ALARM_SNOOZE_ENABLED.
     */
    boolean snoozeEnabled = false;
    private SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_alarm, container, false);

        // Binding must come before the setup calls below, since they use timepicker,
        // channelListView, repeatSpinner and actionButton.
        ButterKnife.bind(this, view);

        // settings must be assigned before the setup methods run, because each of them reads its
        // initial values from it.
        settings = getActivity().getSharedPreferences("ALARM_PREF", Context.MODE_PRIVATE);
        this.alarmActive = settings.getBoolean("ALARM_ACTIVE", false);

        timepicker.setIs24HourView(true);

        setChannelList();
        setTimePicker();
        setRepeatPicker();
        setActionButtonImage();

        return view;
    }

    private void setChannelList(){

        // The configured radio channels; the first one is the fallback.
        channelList = new ArrayList<>();
        for (MediaStreamXML.Media.Audio.Item item : MDRJumpConfig.getInstance().getMediaStreamsItems()) {
            // Only the stream id and title are filled in, because only the title is used by this
            // fragment.
            channelList.add(new MDRJumpOnAirChannel(String.valueOf(item.id), item.title, null, null, null, null, null, null, null, null));
        }
        // At least one configured stream is needed here, since the first channel's title is the
        // default when no title has been stored.
        selectedChannleTitle = settings.getString("ALARM_CHANNEL_TITLE", channelList.get(0).getTitle());

        for(final MDRJumpOnAirChannel mdrJumpOnAirChannel : channelList){
            // The view is inflated without a parent, so its layout params are set explicitly; a
            // weight of 1 on every channel spreads channelListView's free space evenly.
            final CustomTextView channelView = (CustomTextView) getActivity().getLayoutInflater().inflate(R.layout.alarm_channel, null);
            channelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            channelView.setText(UIUtils.getChannelShortName(mdrJumpOnAirChannel.getTitle()));

            // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            channelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.alarm_channel_selection_text_size));
            channelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedChannelTextview is only set when a channel's title equals the stored
                    // title; if none matched, there is no highlight to clear on the first click.
                    if (selectedChannelTextview != null) {
                        selectedChannelTextview.setTextColor(getResources().getColor(R.color.sub_navigation_font_color));
                    }
                    selectedChannelTextview = channelView;
                    selectedChannleTitle = mdrJumpOnAirChannel.getTitle();
                    channelView.setTextColor(getResources().getColor(R.color.app_primary_color));
                    saveData();
                }
            });
            // If several channels share the stored title, all of them are colored, but only the
            // last one is kept in selectedChannelTextview.
            if(selectedChannleTitle.equals(mdrJumpOnAirChannel.getTitle())) {
                selectedChannelTextview = channelView;
                selectedChannleTitle = mdrJumpOnAirChannel.getTitle();
                channelView.setTextColor(getResources().getColor(R.color.app_primary_color));
            }
            channelListView.addView(channelView);
        }

    }

    private void setTimePicker(){

        // Defaults to 08:00 when no time has been saved.
        alarmHour = settings.getInt("ALARM_HOUR", 8);
        alarmMinute = settings.getInt("ALARM_MINUTE", 0);

        timepicker.setCurrentHour(alarmHour);
        timepicker.setCurrentMinute(alarmMinute);

        // The listener is attached after the stored hour and minute are applied, so loading them
        // does not trigger a save.
        timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                alarmHour = hourOfDay;
                alarmMinute = minute;
                saveData();
            }
        });
    }

    private void setRepeatPicker(){

        //Load Pref for Weekdays
        for (int i=0; i < selectedWeekdays.length; i++){
            // Missing keys read as false, so on first use no repeat day is selected.
            selectedWeekdays[i] = settings.getBoolean("ALARM_WEEKDAYS_" + i, false);
        }

        // setup the MultiSpinner
        List<String> repeatList = Arrays.asList("Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag", "Sonntag");

        repeatSpinner.setItems(repeatList, selectedWeekdays, new MultiSpinner.MultiSpinnerListener() {

            @Override
            public void onItemsSelected(boolean[] selected) {
                selectedWeekdays = selected;
                saveData();
            }

            // Builds the spinner label. No days gives "Niemals", all seven give "Täglich" and
            // exactly Monday to Friday gives "Wochentags". Otherwise the names are joined with ",
            // " and cut to two letters when more than two are chosen. For example, Monday,
            // Wednesday and Friday give "Mo, Mi, Fr", while Saturday and Sunday give "Samstag,
            // Sonntag".
            @Override
            public String getSpinnerText(boolean[] selected){

                ArrayList<String> selectedElements = new ArrayList<>();

                for(int i = 0; i < selected.length; i ++) {
                    if (selected[i])
                        selectedElements.add(repeatSpinner.getItems().get(i));
                }

                String spinnerText = "";

                if(selectedElements.size() == 0) {
                    spinnerText = "Niemals";
                }
                else if(selectedElements.size() == 7) {
                    spinnerText = "Täglich";
                }
                else if(selected[0] && selected[1] && selected[2] && selected[3] && selected[4] && !selected[5] && !selected[6]) {
                    spinnerText = "Wochentags";
                }
                else {
                    boolean isFirst = true;

                    for (String element : selectedElements) {

                        if (isFirst) {isFirst = false;}
                        else {spinnerText += ", ";}

                        if(selectedElements.size() > 2) {
                            element = element.substring(0,2);
                        }

                        spinnerText += element;
                    }
                }

                return spinnerText;
            }
        });
    }

    // EVENT HANDLER

    @OnClick(R.id.action_button)
    public void onActionButtonClicked(){
        // Only flips the flag and saves; the button image is refreshed when the posted
        // AlarmStateChangedEvent reaches alarmStateChanged.
        alarmActive = !alarmActive;
        saveData();
    }

    @Subscribe
    public void alarmStateChanged(AlarmStateChangedEvent event){
        // Reads the flag back from preferences rather than trusting the field, so the button shows
        // the stored value no matter who posted the event.
        alarmActive = settings.getBoolean("ALARM_ACTIVE", false);
        setActionButtonImage();
    }

    private void setActionButtonImage(){
        actionButton.setImageDrawable(getResources().getDrawable(alarmActive ? R.drawable.button_cancel : R.drawable.button_activate));
    }

    private void saveData() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ALARM_ACTIVE", alarmActive);
        editor.putString("ALARM_CHANNEL_TITLE", selectedChannleTitle);
        editor.putInt("ALARM_HOUR", alarmHour);
        editor.putInt("ALARM_MINUTE", alarmMinute);
        editor.putBoolean("ALARM_SNOOZE_ENABLED", snoozeEnabled);
        for (int i=0; i < selectedWeekdays.length; i++){
            editor.putBoolean("ALARM_WEEKDAYS_" + i, selectedWeekdays[i]);
        }
        // commit writes synchronously, so the values are stored before the event is posted and any
        // handler that reads ALARM_PREF sees them.
        editor.commit();
        EventBusProvider.getInstance().post(new AlarmStateChangedEvent());
    }



}
