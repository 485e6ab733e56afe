/*
 * Inflates the wo layout and keeps a reference to its photo image view; it sets up no listeners or
 * data loading of its own.
 */
package com.galriro.xnodu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;

public class SettingListActivity extends ETActivity {

	View favoriteBtn;

	View setHeadBtn;
	View favoriteWordBtn;

	private ImageView photoImage;
	private TextView talkMsgBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo);

		photoImage = (ImageView) findViewById(R.id.photoImage);

	}

	private boolean firstFlag = true;

	@Override
	public void onResume() {
		super.onResume();
		if (!firstFlag) {
		}
	}

}
