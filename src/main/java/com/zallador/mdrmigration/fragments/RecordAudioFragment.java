/*
 * Records a voice clip from the microphone into an external-storage file, plays it back on
 * request, and hands its Uri to ReporterAttachmentManager when the user confirms. onButtonClicked
 * runs a cycle kept in mStartRecording, the use view's visibility and mStartPlaying: the first tap
 * starts recording and the timer, the second stops both and shows the use button, and later taps
 * toggle playback. The use button stops playback, stores the Uri and posts navigation to a new
 * ReporterFragment; back on phones stops everything and cleans the temp file. onDestroyView
 * releases the recorder and player.
 */
package com.zallador.mdrmigration.fragments;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.listener.OnBackPressedListener;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.ReporterAttachmentManager;
import com.zallador.mdrmigration.views.TextTimerWidget;

import java.io.File;
import java.io.IOException;

public class RecordAudioFragment extends BaseFragment {

    @Bind(R.id.recorder_background)
    public LinearLayout background;

    @Bind(R.id.recorder_desc)
    public TextView desc;

    @Bind(R.id.recorder_timer)
    public TextTimerWidget timer;

    @Bind(R.id.recorder_use)
    public TextView use;

    /**
     * Non-null only between a successful startRecording and the next stopRecording.
     */
    private MediaRecorder mRecorder = null;

    private MediaPlayer mPlayer = null;

    /**
     * Set true by the first successful recording and never reset in this class; after recording
     * stops, the visible use view marks the stopped state instead.
     */
    private boolean mStartRecording = false;

    /**
     * Flipped by each tap once a recording exists; the completion listener flips it back through
     * onButtonClicked.
     */
    private boolean mStartPlaying = false;

    /**
     * Replaced by each startRecording, so it always points to the newest file.
     */
    private Uri audioTemp;

    private boolean isLandscape, isTablet;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        isLandscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;
        
        // Re-applies the background from the same state that onButtonClicked uses: not yet
        // recording shows the start image, recording without the use view shows the stopped image,
        // and after that playing shows stopped and idle shows playing.
        if(!mStartRecording) {
            background.setBackgroundResource(R.drawable.reporter_record_background_start);
        } else if (mStartRecording && !use.isShown())
            background.setBackgroundResource(R.drawable.reporter_record_background_stopped);
        else 
            if (mStartPlaying)
                background.setBackgroundResource(R.drawable.reporter_record_background_stopped);
            else
                background.setBackgroundResource(R.drawable.reporter_record_background_playing);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_record_audio, container, false);

        ButterKnife.bind(this, rootView);

        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if(isLandscape){
        	//init Landscape state here
        }
        
        isTablet = UIUtils.isTablet(getActivity());
        
        // Registered on phones only, so on tablets this listener does not clean the temp file on
        // back.
        if (!isTablet) ((MainActivity)getActivity()).setOnBackPressedListener(new OnBackPressedListener(getActivity()) {
            @Override
            public boolean onBackPressed() {
                stopRecording();
                stopPlaying();
                cleanTempFile();
                return true;
            }
        });

        use.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Playback is released before the Uri is handed over and the screen changes.
                stopPlaying();
                setPath();
                ReporterFragment reporterFragment = new ReporterFragment();
                EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(reporterFragment)); 
            }
        });

        return rootView;

    }

    private void setPath() {
        ReporterAttachmentManager.getInstance(this).setUriAudio(audioTemp);
    }

    private void cleanTempFile() {
        ReporterAttachmentManager.getInstance(this).cleanupTempFile(audioTemp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopRecording();
        stopPlaying();
    }

    @OnClick(R.id.recorder_cancel)
    public void onCancelClicked() {
        ((MainActivity)getActivity()).onBackPressed();
    }

    @OnClick(R.id.recorder_btn)
    public void onButtonClicked() {
    	
        // Worked cycle: tap 1 starts recording and the timer; tap 2 stops them, shows desc2 and
        // the use view; tap 3 starts playback; tap 4 stops it.
        if (!mStartRecording) {
            mStartRecording = startRecording();
            // When prepare fails the state remains "not recording", so the next tap tries again
            // and the screen is unchanged.
            if (!mStartRecording) return;
            timer.start();
            background.setBackgroundResource(R.drawable.reporter_record_background_stopped);
            desc.setText(R.string.reporter_record_desc1);
        } else if (mStartRecording && !use.isShown()) {
            stopRecording();
            background.setBackgroundResource(R.drawable.reporter_record_background_playing);
            desc.setText(R.string.reporter_record_desc2);
            use.setVisibility(View.VISIBLE);
            timer.stop();
            
        } else {
            // The flag is flipped before onPlay, so onPlay receives the new state.
            mStartPlaying = !mStartPlaying;
            onPlay(mStartPlaying);
            if (mStartPlaying)
                background.setBackgroundResource(R.drawable.reporter_record_background_stopped);
            else
                background.setBackgroundResource(R.drawable.reporter_record_background_playing);
        }
    }

    // Playing
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Finishing playback acts like a tap: with recording done and the use view
                    // shown it reaches the playback branch, flips mStartPlaying to false, releases
                    // the player and restores the playing image.
                    onButtonClicked();
                }
            });

            // Playback is reachable only after a recording started, so audioTemp is set by then.
            mPlayer.setDataSource(audioTemp.getPath());
            mPlayer.prepare();
            mPlayer.start();

        } catch (IOException e) {
            Log.e("audio playing: ", "prepare() failed");
            // On failure the player is released and the flag cleared, so the next tap starts
            // playback again.
            stopPlaying();
            mStartPlaying = false;
        }
    }

    /**
     * Can be called any number of times; with no player it only clears the field.
     */
    public void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
    }

    // Recording
    private boolean startRecording() {

        // Each recording gets a new file, and its Uri is kept for playback, handing over and
        // cleanup.
        audioTemp = Uri.fromFile(createAudioFile());
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(audioTemp.getPath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        // The setters run in the order MediaRecorder requires: source, format, output file, then
        // encoder.
        // AMR-WB records at 16 kHz, at 6.6 to 23.85 kbps.
        mRecorder.setAudioEncodingBitRate(23850);
        mRecorder.setAudioSamplingRate(16000);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("audio recording: ", "prepare() failed");
            // Without a prepared recorder start() would throw; the screen stays ready to record.
            mRecorder.release();
            mRecorder = null;
            return false;
        }

        mRecorder.start();
        return true;
    }

    public void stopRecording() {
        if (mRecorder != null) {
            // stop() throws if no valid audio was captured yet, for example when stopped right
            // after start; the recorder is released all the same.
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("audio recording: ", "stop() failed");
            }
            mRecorder.release();
        }
        // Cleared in every case, so later calls from back handling or onDestroyView do nothing.
        mRecorder = null;
    }

    private File createAudioFile() {

        // The name carries the current time in milliseconds, so recordings started in different
        // milliseconds never share a file.
        return new File(Environment.getExternalStorageDirectory(), "reporter_audio_" + System.currentTimeMillis() + ".mp4");

    }

}
