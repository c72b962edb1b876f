/*
 * Plays a guided meditation recording and advances an on-screen step card as playback passes fixed
 * positions, then returns to DashBoardActivity when playback stops. A runnable on the main Handler
 * checks the player position every second and compares it with the thresholds in time. It shows
 * each step once through setFlipperImage. Stopping the audio from the menu, or reaching its end,
 * makes the next check route to the dashboard. The screen refuses to start while the preferences
 * report a sitting in progress.
 */
package com.talvevik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevik.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class Steps extends AppCompatActivity {


    private MediaPlayer mediaPlayer;
    /**
     * Playback thresholds in milliseconds, compared with getCurrentPosition. Entry i triggers step
     * index i + 1, so the five thresholds cover steps 2/6 to 6/6.
     */
    int[] time = new int[5];
    /**
     * Marks thresholds already handled so each step is shown only once.
     */
    boolean isCompleted[] = new boolean[9];
    private String[] steps = new String[]{"Step 1/6", "Step 2/6", "Step 3/6", "Step 4/6", "Step 5/6", "Step 6/6"};
    private String[] content = new String[]{"Sit comfortably in a place where you can meditate without noise or distractions, preferably at the same place, same time daily.", "Turn off your phones and other devices. Gently close your eyes and relax. Sit with your back upright but not rigid.", "Take a couple of minutes to relax your body using the Heartfulness relaxation. Turn your attention inwards and take a moment to observe yourself. Then, gently make a supposition that there is Divine Light in your heart.", "Think that the light is attracting you from within. Do this in a gentle and natural way.  There is no need to concentrate. If you find your awareness drifting to other thoughts, gently come back to the idea of light in your heart.", "Let your awareness rest in your heart.  Feel yourself melting into this awareness. You might relax into a deeper state beyond awareness. That is okay.", "Stay in meditation until you feel it is completed."};
    /**
     * Indexed together with steps and content, so one index picks the image, label and text of the
     * same step.
     */
    private int[] images = new int[]{R.drawable.meditation_guide_one, R.drawable.meditation_guide_two, R.drawable.meditation_guide_three, R.drawable.meditation_guide_four, R.drawable.meditation_guide_five, R.drawable.meditation_guide_six};
    Runnable moveSeekBarThread;
    Handler handler;
    private Toolbar toolbar;
    SharedPreferences settings;
    final String PREFS_NAME = "MyPrefsFile";
    TextView tvSteps;
    TextView tvContent;
    RelativeLayout layout;
    Target background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.steps);
        InitToolbar("Meditation Guide", true);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A sittings status of 0 blocks the guide. Returning here leaves mediaPlayer and handler
        // null, which is why onDestroy checks mediaPlayer first.
        if (settings.getInt("sittings status", -1) == 0) {

            Toast.makeText(Steps.this, "Meditation is going on, Please come after that!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.meditation);
        // The thresholds must be filled before the first tick so the comparisons use real
        // positions.
        createTimeArray();
        mediaPlayer.start();


        handler = new Handler();

        // While the player is playing, each tick shows every not-yet-fired step whose threshold
        // lies below the current position, then reposts itself. At 26000 ms, thresholds 12000 and
        // 25000 both pass, so steps 2/6 and then 3/6 are set if neither fired earlier. Once the
        // player is not playing, whether finished or stopped, the tick goes to the dashboard
        // instead.
        moveSeekBarThread = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {

                    int mediaPosition = mediaPlayer.getCurrentPosition();
                    Log.v("Seconds", "" + mediaPosition);
                    for (int i = 0; i < time.length; i++) {

                        if (mediaPosition > time[i] && !isCompleted[i]) {

                            setFlipperImage(i + 1);
                            isCompleted[i] = true;
                        }
                    }

                    handler.postDelayed(this, 1000); // Looping the thread after
                    // 1 second
                } else
                    moveToDashboard();

            }
        };


        // The first tick runs immediately on the calling thread; later ticks come from the
        // handler.
        moveSeekBarThread.run();
    }


    /**
     * Views are looked up on every call. The text changes at once, while Picasso loads the
     * background image asynchronously. The Target is kept in a field because Picasso holds targets
     * weakly, so a purely local one could be collected before the bitmap arrives.
     */
    private void setFlipperImage(int res) {
        layout = (RelativeLayout) findViewById(R.id.rlBackground);
        tvSteps = (TextView) findViewById(R.id.tvSteps);
        tvContent = (TextView) findViewById(R.id.tvContent);
        Picasso.with(this)
                .load(images[res])
                .into(background = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        Drawable dr = new BitmapDrawable(bitmap);
                        layout.setBackground(dr);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
        tvSteps.setText(steps[res]);
        tvContent.setText(content[res]);
    }

    private void createTimeArray() {
        time[0] = 12000;
        time[1] = 25000;
        time[2] = 46000;
        time[3] = 68000;
        time[4] = 84000;
    }

    private void InitToolbar(String title, boolean isbackVisible) {
        setTitle(title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (isbackVisible) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.skip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_noti:
                // Stopping here does not leave the screen directly; the next tick sees the player
                // not playing and moves to the dashboard.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mediaPlayer is null when onCreate returned early because a sitting was in progress, and
        // nothing else needs releasing then.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Removing the pending tick before release keeps the runnable from querying a released
        // player.
        handler.removeCallbacks(moveSeekBarThread);
        mediaPlayer.release();
    }

    private void moveToDashboard() {
        handler.removeCallbacksAndMessages(moveSeekBarThread);
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        Intent loginIntent = new Intent(Steps.this, DashBoardActivity.class);
        // CLEAR_TOP removes the activities above an existing DashBoardActivity in the task instead
        // of stacking another on top.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes; onDestroy then stops and releases the player.
        finish();
    }
}
