/*
 * Tools tab with two buttons that vibrate and open either the sound recorder or the cut list
 * screen. Back is routed to an exit screen instead of the default behaviour.
 */
package com.quatetia.baby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quatetia.baby.record.SoundRecorder;

public class ToolsActivity extends Activity{
	private Button btnRecord, btnCut;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		btnRecord = (Button) findViewById(R.id.btn_record);
		btnCut = (Button) findViewById(R.id.btn_cut);
		
		btnRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A failure to start the recorder is printed rather than crashing the tab.
				try {
					RingtoneApp.runVibrator();
					Intent intent = new Intent(ToolsActivity.this, SoundRecorder.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		btnCut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RingtoneApp.runVibrator();
				Intent intent = new Intent(ToolsActivity.this, TestCutListActivity.class);
				startActivity(intent);
			}
		});
	}
	

	/**
	 * Back opens ExitActivity and finishes this activity instead of the default handling.
	 */
	@Override
	public void onBackPressed() {
		exit();
	}
	
	private void exit() {
		Intent intent = new Intent();
		intent.setClass(this,ExitActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
