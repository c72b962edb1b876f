/*
 * Plays a guided audio track with a DonutProgress ring and pause, play and stop buttons. If the
 * "sittings status" preference is 0, the screen closes with a toast. Otherwise it shows a
 * disclaimer dialog that cannot be cancelled. Agreeing starts playback and a 100 ms loop that
 * moves the ring, and declining closes the screen. Stop or back halts the audio, calls
 * CallHelper.SO with 0 and finishes. Destroying the screen removes the loop and releases the
 * player.
 */
package com.talvevik.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talvevik.Helpers.DisclaimerListener;
import com.talvevik.R;
import com.talvevik.timer.DonutProgress;
import com.talvevik.util.CallHelper;

public class Unwind extends AppCompatActivity implements View.OnClickListener, DisclaimerListener {


    DonutProgress progress;
    MediaPlayer mediaPlayer;
    ImageButton imgPausePlay,imgStop;
    int duration;
    protected static final String PREFS_NAME = "MyPrefsFile";
    public static SharedPreferences settings;

    Handler handler;
    Runnable moveSeekBarThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unwind);
        // The player is created before the sittings check, so it exists, and is released in
        // onDestroy, even when the screen closes at once.
        mediaPlayer = MediaPlayer.create(this, getAudio());
        settings=getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        progress= (DonutProgress) findViewById(R.id.progress);
        imgPausePlay = (ImageButton) findViewById(R.id.imgPausePlay);
        imgStop = (ImageButton) findViewById(R.id.imgStop);
        imgPausePlay.setOnClickListener(this);
        imgStop.setOnClickListener(this);

        // A missing key reads as -1, so the disclaimer is shown; only a stored 0 closes the
        // screen.
        int sess=settings.getInt("sittings status",-1);
        if(sess==0)
        {
            Toast.makeText(this, "Meditation is going on, Please come after that!", Toast.LENGTH_SHORT).show();
          finish();
        }
        else
        {
            FragmentManager fm = getSupportFragmentManager();

            DisclaimerDialog dialogFragment = new DisclaimerDialog ();
            dialogFragment.setListener(this);
            dialogFragment.setCancelable(false);
            dialogFragment.show(fm, "");
        }

    }

    /**
     * Protected so a subclass can supply a different raw audio resource for the same screen.
     */
    protected int getAudio() {
        return R.raw.guided_cleaning;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgStop:
                onBackPressed();
                break;
            case R.id.imgPausePlay:
                pauseOrPlay();
                break;
        }
    }

    /**
     * The play branch runs moveSeekBarThread, which exists only after onAgree(true). Restarting it
     * is needed because the loop stops rescheduling itself once the player pauses.
     */
    private void pauseOrPlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            imgPausePlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline));
        } else {
            mediaPlayer.start();
            moveSeekBarThread.run();
            imgPausePlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle_outline));
        }
    }

    @Override
    public void onBackPressed() {
        if(mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();

        }
        // Runs on every exit through back or stop, whether or not audio was playing.
        CallHelper.SO(Unwind.this,0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is null when the disclaimer was never accepted.
        if (handler != null) {
            handler.removeCallbacks(moveSeekBarThread);
        }
        mediaPlayer.release();
    }

    @Override
    public void onAgree(boolean isAgreed) {
        // On agreement, CallHelper.SO gets 1 before playback starts. The ring's maximum is the
        // track length in milliseconds, so 150000 ms into a 300000 ms track fills half the ring.
        if(isAgreed) {
            CallHelper.SO(Unwind.this,1);
            duration = mediaPlayer.getDuration();
            progress.setMax(duration);
            mediaPlayer.start();
            handler = new Handler();
            moveSeekBarThread = new Runnable() {
                @Override
                public void run() {
                    // Reposts itself every 100 ms only while audio plays; after a pause or stop
                    // the loop ends until pauseOrPlay runs it again.
                    if(mediaPlayer.isPlaying())
                    {
                        progress.setProgress(mediaPlayer.getCurrentPosition());
                        handler.postDelayed(this, 100);
                    }
                }
            };
            moveSeekBarThread.run();
        }
        else {
            finish();
        }
    }
}
