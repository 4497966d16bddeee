package com.elvorio.wsy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the app's screens: each screen is its own click listener. mContext is null once the
 * screen is destroyed, so late answers and timers can tell that it is gone.
 */
public abstract class UIBaseActivity extends Activity implements View.OnClickListener {

	protected Context mContext;
	protected myglobal myglobal;
	protected RelativeLayout waitingBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myglobal = (myglobal) getApplication();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
	}
}
