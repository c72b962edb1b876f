/*
 * Shows a screen with two tappable layouts and routes each tap to a different activity, with this
 * activity acting as their click listener. It also registers as a navigation-item listener but
 * handles no items.
 */
package com.talvevik.seeker;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.talvevik.R;
import com.talvevik.activity.SehajMargActivity;

public class Abhyasi_MainActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener,View.OnClickListener {
	LinearLayout alredy_user,new_user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abhyasi_content_main);
		
		alredy_user=(LinearLayout)findViewById(R.id.already_user_btn);
		new_user=(LinearLayout)findViewById(R.id.new_user_btn);
		
		// Both views share this activity as listener, so onClick must tell them apart by view id.
		alredy_user.setOnClickListener(this);
		new_user.setOnClickListener(this);
	}


	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Returning false marks the item as unhandled, so the navigation view does not show it as
		// selected.
		return false;
	}


	@Override
	public void onClick(View v) {
		// A view id matching neither case does nothing, and this activity stays open after either
		// launch.
		switch (v.getId())
		{
		case R.id.already_user_btn:
			Intent mIntent=new Intent(Abhyasi_MainActivity.this,
					SehajMargActivity.class);
			startActivity(mIntent);
			break;
		case R.id.new_user_btn:
			Intent registration_intent=new Intent(this,
					Seeker_Instructions.class);
			startActivity(registration_intent);
			break;
		}
		
	}
}
