/*
 * Shows a media screen whose single button opens the login and registration activity.
 */
package com.talvevik.seeker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.talvevik.R;

public class AppMediaActivity extends AppCompatActivity implements View.OnClickListener{

	Button toRegistation_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abhyasi_activity_app_media);
		
		toRegistation_btn=(Button)findViewById(R.id.to_reigster_btn);
		toRegistation_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.to_reigster_btn:

			 Intent mIntent =new Intent(this, LoginAndRegistaion.class);
             startActivity(mIntent);
             break;
		}
		// Runs after any click, so this screen leaves the back stack and Back from registration
		// skips it.
		finish();

	}
}
