/*
 * A test screen whose one button launches the single-code capture activity through the
 * dynamic-load plugin manager instead of a plain Intent.
 */
package com.ai.ipu.scan.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ai.ipu.scan.R;
import com.ai.ipu.scan.activity.CaptureSingleActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

public class TestActivity extends Activity {

	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		button = (Button) findViewById(R.id.btn_dynamic);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DLPluginManager pluginManager = DLPluginManager.getInstance(TestActivity.this);
				// The target is addressed by plugin package name plus activity class, which the
				// plugin manager uses to resolve and start it.
				DLIntent intent = new DLIntent("com.ai.ipu.scan",CaptureSingleActivity.class);
				pluginManager.startPluginActivity(TestActivity.this, intent);
			}
		});
	}

}
