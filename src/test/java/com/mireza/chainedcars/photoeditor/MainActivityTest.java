/*
 * Starts the app the way the host does and provides helpers shared with ImageEditorTest. These
 * helpers start the app, draw the editor to a bitmap and give a drawable's colour.
 */
package com.mireza.chainedcars.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static ImageEditor start() {
		// The activity is driven through its whole startup before the editor view is read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity.findViewById(R.id.imageEditor);
	}

	static Bitmap draw(ImageEditor editor) {
		// The bitmap matches the view's current size, so the editor must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(),
				Bitmap.Config.ARGB_8888);
		editor.draw(new Canvas(bitmap));
		return bitmap;
	}

	static int colour(ImageEditor editor, int drawable) {
		// A drawable's top-left pixel serves as its colour in the assertions.
		return BitmapFactory.decodeResource(editor.getResources(), drawable).getPixel(0, 0);
	}

	@Test
	public void startPutsTheFirstBackgroundOverTheWholeView() {
		ImageEditor editor = start();
		// The background added at startup should be current but not active.
		assertFalse(editor.getDraggableObjectAtPoint(null).active);
		Bitmap shown = draw(editor);
		int background = colour(editor, R.drawable.chain_01);
		// the dashed frame of the current layer runs along the view's edges
		for (int x = 2; x < shown.getWidth() - 2; x++)
			for (int y = 2; y < shown.getHeight() - 2; y++)
				assertEquals(background, shown.getPixel(x, y));
	}
}
