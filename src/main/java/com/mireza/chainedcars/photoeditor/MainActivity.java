package com.mireza.chainedcars.photoeditor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Starts the editor with the first chain background under everything.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		final ImageEditor editor = findViewById(R.id.imageEditor);

		final ArrayList<ArrayList<Integer>> bgs = new ArrayList<ArrayList<Integer>>();
		ArrayList<ArrayList<Integer>> bgs_small = new ArrayList<ArrayList<Integer>>();
		bgs.add(new ArrayList<Integer>());
		bgs_small.add(new ArrayList<Integer>());
		// The editor starts on the first id that fill puts into the first list.
		new Collection().fill(this, bgs, bgs_small);

		// The background is fitted to the view's size, which is only known once layout has run.
		editor.post(new Runnable() {
			@Override
			public void run() {
				// false adds it inactive and beneath every layer, so touch cannot move it.
				editor.addImageResource(bgs.get(0).get(0), false);
			}
		});
	}
}
