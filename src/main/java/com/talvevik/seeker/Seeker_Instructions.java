/*
 * Shows the seeker instructions; tapping Next opens AppMediaActivity and closes this screen.
 */
package com.talvevik.seeker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.talvevik.R;

public class Seeker_Instructions extends AppCompatActivity implements View.OnClickListener {

    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seeker_instructions);

        btnNext = (Button) findViewById(R.id.btnInstructionsNext);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnInstructionsNext) {
            startActivity(new Intent(this, AppMediaActivity.class));
            // Finishing here removes this screen from the back stack, so Back from the media
            // screen does not return to the instructions.
            finish();
        }
    }
}
