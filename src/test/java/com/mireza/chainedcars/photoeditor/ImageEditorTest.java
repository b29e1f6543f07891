/*
 * Tests the editor's behaviour through touch events and drawing, on the editor that MainActivity's
 * layout inflates. Each test starts the activity with MainActivityTest.start, feeds it synthetic
 * touches through touch and stroke, and checks the result two ways. One way reads the current
 * layer from getDraggableObjectAtPoint(null). The other samples the drawn bitmap and compares its
 * pixels with a drawable's top-left pixel, which colour returns.
 */
package com.mireza.chainedcars.photoeditor;

import static com.mireza.chainedcars.photoeditor.MainActivityTest.colour;
import static com.mireza.chainedcars.photoeditor.MainActivityTest.draw;
import static com.mireza.chainedcars.photoeditor.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the editor does, on the ImageEditor that MainActivity's layout inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorTest {

	/** Hands the editor a touch whose fingers stand at the x, y pairs given. */
	private static void touch(ImageEditor editor, int action, float... xy) {
		// Coordinates come in x, y pairs, so an odd trailing value is dropped by the integer
		// division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the argument order, so pointer index i is the i-th pair.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both times are zero, x and y precision are 1, and meta state, buttons, device, edge
		// flags, source and flags are all zero.
		editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** One finger goes down at the first point, moves through the others and goes up. */
	private static void stroke(ImageEditor editor, float... xy) {
		// The stroke needs at least one pair: it goes down at the first pair and goes up at the
		// last, so one pair gives a tap.
		touch(editor, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2)
			touch(editor, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		touch(editor, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/** Counts the frame's dark pixels, asserting that each lies on the current layer's edges. */
	private static int frame(ImageEditor editor) {
		// The tests rely on a null point yielding the current layer.
		ImageEditor.EImage layer = editor.getDraggableObjectAtPoint(null);
		// The half sizes are the layer's scaled size halved. Rotation is not taken into account,
		// so the check holds only for an unturned layer.
		float halfWidth = layer.size.x * layer.scale.x / 2, halfHeight = layer.size.y
				* layer.scale.y / 2;
		Bitmap shown = draw(editor);
		int dark = 0;
		for (int x = 0; x < shown.getWidth(); x++)
			for (int y = 0; y < shown.getHeight(); y++) {
				int pixel = shown.getPixel(x, y);
				// A pixel counts as dark when it is not fully transparent and its red, green and
				// blue add up to under 150.
				if (Color.alpha(pixel) > 0
						&& Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 150) {
					// Adding 0.5 measures from the pixel's centre.
					float dx = Math.abs(x + 0.5f - layer.position.x), dy = Math.abs(y + 0.5f
							- layer.position.y);
					// A dark pixel must lie within 2 pixels of the layer's rectangle and within 2
					// pixels of one of its edges. A dark pixel anywhere else fails and names its
					// x,y.
					assertTrue(x + "," + y, dx < halfWidth + 2 && dy < halfHeight + 2
							&& (Math.abs(dx - halfWidth) < 2 || Math.abs(dy - halfHeight) < 2));
					dark++;
				}
			}
		return dark;
	}

	@Test
	public void fillGivesEachBackgroundItsPreview() {
		ImageEditor editor = start();
		ArrayList<ArrayList<Integer>> bgs = new ArrayList<ArrayList<Integer>>(), small = new ArrayList<ArrayList<Integer>>();
		for (int i = 0; i < 2; i++) {
			bgs.add(new ArrayList<Integer>());
			small.add(new ArrayList<Integer>());
		}
		// Slot 0 is passed in empty and expected to stay empty. Slot 1 is expected to receive 20
		// backgrounds and 20 previews.
		new Collection().fill((Activity) editor.getContext(), bgs, small);

		assertTrue(bgs.get(0).isEmpty() && small.get(0).isEmpty());
		assertEquals(20, bgs.get(1).size());
		assertEquals(20, small.get(1).size());
		HashSet<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < 20; i++) {
			Bitmap background = BitmapFactory.decodeResource(editor.getResources(), bgs.get(1)
					.get(i));
			Bitmap preview = BitmapFactory.decodeResource(editor.getResources(), small.get(1)
					.get(i));
			// A preview must share its background's top-left colour and be narrower. The 20
			// top-left colours must all differ, so no background repeats.
			assertEquals(background.getPixel(0, 0), preview.getPixel(0, 0));
			assertTrue(preview.getWidth() < background.getWidth());
			colours.add(background.getPixel(0, 0));
		}
		assertEquals(20, colours.size());
	}

	@Test
	public void addPutsAnActiveLayerOnTopAndABackgroundAtTheBottom() {
		ImageEditor editor = start();
		int w = editor.getWidth(), h = editor.getHeight();
		int id = editor.addImageResource(R.drawable.chain_02);
		ImageEditor.EImage layer = editor.getDraggableObjectAtPoint(null);
		assertEquals(id, layer.id);
		assertEquals(w / 2, layer.position.x, 0);
		assertEquals(h / 2, layer.position.y, 0);
		assertEquals(w / 3 / 120f, layer.scale.x, 1e-6);

		// With false the image goes in as a background. The current layer stays the same, the new
		// image shows only at the corner, and the new id is still larger.
		assertTrue(editor.addImageResource(R.drawable.chain_03, false) > id);
		assertSame(layer, editor.getDraggableObjectAtPoint(null));
		Bitmap shown = draw(editor);
		assertEquals(colour(editor, R.drawable.chain_02), shown.getPixel(w / 2, h / 2));
		assertEquals(colour(editor, R.drawable.chain_01), shown.getPixel(5, 5));

		editor.addImageBitmap(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
		// This expects a 2000 by 1000 bitmap to come in at a scale of 0.1.
		assertEquals(0.1f, editor.getDraggableObjectAtPoint(null).scale.x, 0);

		layer = editor.getDraggableObjectAtPoint(null);
		// Adding a layout id, or adding in ERASE mode, returns -1 and leaves the current layer as
		// it was.
		assertEquals(-1, editor.addImageResource(R.layout.activity_main));
		editor.setMode(ImageEditor.Mode.ERASE);
		assertEquals(-1, editor.addImageResource(R.drawable.chain_04));
		assertSame(layer, editor.getDraggableObjectAtPoint(null));
	}

	@Test
	public void touchMovesScalesAndTurnsOnlyAnActiveLayer() {
		ImageEditor editor = start();
		ImageEditor.EImage background = editor.getDraggableObjectAtPoint(null);
		float x = background.position.x;
		// A drag on a background, which is not active, must leave it where it is.
		stroke(editor, 100, 100, 150, 120);
		assertEquals(x, background.position.x, 0);

		editor.addImageResource(R.drawable.chain_02);
		ImageEditor.EImage layer = editor.getDraggableObjectAtPoint(null);
		float x0 = layer.position.x, y0 = layer.position.y, scale = layer.scale.x;
		// Here the finger moves from 100,100 to 130,140, so the layer moves by 30 and 40.
		stroke(editor, 100, 100, 115, 120, 130, 140);
		assertEquals(x0 + 30, layer.position.x, 1e-3);
		assertEquals(y0 + 40, layer.position.y, 1e-3);

		touch(editor, MotionEvent.ACTION_DOWN, 100, 200);
		// The index shifted into the action marks pointer 1 as the finger going down or up.
		touch(editor, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				100, 200, 150, 200);
		// The fingers start 50 apart, at 100,200 and 150,200, and end 100 apart, at 75,200 and
		// 175,200. The scale therefore doubles. The midpoint stays at 125,200, so the position
		// does not move.
		touch(editor, MotionEvent.ACTION_MOVE, 75, 200, 175, 200);
		assertEquals(2 * scale, layer.scale.x, 1e-5);
		assertEquals(2 * scale, layer.scale.y, 1e-5);
		assertEquals(y0 + 40, layer.position.y, 1e-3);

		// When the second finger lifts, the gesture starts afresh from the layer's present state,
		// so pressing again at new points causes no jump.
		touch(editor, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				75, 200, 175, 200);
		touch(editor, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				100, 200, 200, 200);
		// The line between the fingers turns from horizontal, 100,200 to 200,200, to vertical,
		// 150,150 to 150,250. Its length stays 100 and its midpoint stays at 150,200, so only the
		// rotation changes, and the test expects 90.
		touch(editor, MotionEvent.ACTION_MOVE, 150, 150, 150, 250);
		touch(editor, MotionEvent.ACTION_UP, 150, 150);
		assertEquals(90, layer.rotation, 1e-3);
		assertEquals(2 * scale, layer.scale.x, 1e-5);
		assertEquals(x0 + 30, layer.position.x, 1e-3);
	}

	@Test
	public void eraseCutsTheLayerWhereTheFingerWent() {
		ImageEditor editor = start();
		editor.reset();
		editor.setMode(ImageEditor.Mode.ERASE);
		// Erasing after reset, with no layers at all, must not fail.
		stroke(editor, 100, 100, 150, 150);

		editor.setMode(ImageEditor.Mode.EDIT);
		editor.addImageResource(R.drawable.chain_02);
		int colour = colour(editor, R.drawable.chain_02);
		int cx = editor.getWidth() / 2, cy = editor.getHeight() / 2;
		draw(editor);
		editor.setMode(ImageEditor.Mode.ERASE);
		// A horizontal stroke through the centre must clear pixels on its path to full
		// transparency. The pixel 40 above the centre must keep its colour.
		stroke(editor, cx - 40, cy, cx - 20, cy, cx, cy, cx + 20, cy, cx + 40, cy);
		Bitmap shown = draw(editor);
		assertEquals(0, shown.getPixel(cx - 20, cy));
		assertEquals(0, shown.getPixel(cx + 20, cy));
		assertEquals(colour, shown.getPixel(cx, cy - 40));

		editor.undoErase();
		assertEquals(colour, draw(editor).getPixel(cx - 20, cy));

		// This cut is made 35 above the centre. Dragging the layer down by 30 in EDIT mode should
		// carry the cut to 5 above the centre, so the cut moves with the layer.
		stroke(editor, cx - 40, cy - 35, cx - 20, cy - 35, cx, cy - 35, cx + 20, cy - 35,
				cx + 40, cy - 35);
		editor.setMode(ImageEditor.Mode.EDIT);
		stroke(editor, 100, 100, 100, 130);
		shown = draw(editor);
		assertEquals(0, shown.getPixel(cx, cy - 5));
		assertEquals(colour, shown.getPixel(cx, cy + 15));
	}

	@Test
	public void flipMirrorsTheLayerWithItsStrokes() {
		ImageEditor editor = start();
		editor.reset();
		// The image is red on its left half (x 0 to 59) and blue on its right half.
		Bitmap image = Bitmap.createBitmap(120, 30, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		int[] red = new int[60 * 30];
		Arrays.fill(red, Color.RED);
		image.setPixels(red, 0, 60, 0, 0, 60, 30);
		editor.addImageBitmap(image);
		int cx = editor.getWidth() / 2, cy = editor.getHeight() / 2;
		draw(editor);
		editor.setMode(ImageEditor.Mode.ERASE);
		// A vertical cut is made on the red side, left of the centre.
		stroke(editor, cx - 35, cy - 20, cx - 35, cy + 20);

		editor.flipCurrent();
		Bitmap shown = draw(editor);
		// After the flip, red and the cut should both appear on the right, and the left should
		// show blue.
		assertEquals(Color.RED, shown.getPixel(cx + 10, cy));
		assertEquals(Color.BLUE, shown.getPixel(cx - 10, cy));
		assertEquals(0, shown.getPixel(cx + 35, cy));
		assertEquals(Color.BLUE, shown.getPixel(cx - 35, cy));
	}

	@Test
	public void removeDropsTheCurrentLayer() {
		ImageEditor editor = start();
		int id = editor.addImageResource(R.drawable.chain_02);
		editor.addImageResource(R.drawable.chain_03);
		// Removing the top layer should make the layer below it current and visible.
		editor.removeCurrent();
		assertEquals(id, editor.getDraggableObjectAtPoint(null).id);
		assertEquals(colour(editor, R.drawable.chain_02),
				draw(editor).getPixel(editor.getWidth() / 2, editor.getHeight() / 2));
	}

	@Test
	public void layersMoveUpAndDownAndAreChosenById() {
		ImageEditor editor = start();
		int background = editor.getDraggableObjectAtPoint(null).id;
		int a = editor.addImageResource(R.drawable.chain_02);
		int b = editor.addImageResource(R.drawable.chain_03);
		int cx = editor.getWidth() / 2, cy = editor.getHeight() / 2;

		// Raising a above b puts a's colour at the centre.
		editor.bringLayerUp(a);
		assertEquals(colour(editor, R.drawable.chain_02), draw(editor).getPixel(cx, cy));
		editor.chooseLayer(b);
		// These calls push a past the top and the background past the bottom. The test expects b
		// to stay current and a to stay visible on top.
		editor.bringLayerUp(a);
		editor.bringLayerDown(background);
		assertEquals(b, editor.getDraggableObjectAtPoint(null).id);
		assertEquals(colour(editor, R.drawable.chain_02), draw(editor).getPixel(cx, cy));

		// Lowering a puts b back on top, and the test expects a to become current.
		editor.bringLayerDown(a);
		assertEquals(a, editor.getDraggableObjectAtPoint(null).id);
		assertEquals(colour(editor, R.drawable.chain_03), draw(editor).getPixel(cx, cy));
	}

	@Test
	public void theFrameRunsAlongTheCurrentLayerOutsideFinal() {
		ImageEditor editor = start();
		editor.reset();
		editor.addImageResource(R.drawable.chain_02);
		// The frame should show in EDIT and ERASE modes but not in FINAL mode. Calling definalize
		// should go back to ERASE, the mode that was set before FINAL.
		assertTrue(frame(editor) > 100);
		editor.setMode(ImageEditor.Mode.ERASE);
		assertTrue(frame(editor) > 100);

		editor.setMode(ImageEditor.Mode.FINAL);
		assertTrue(editor.isFinalized());
		assertEquals(0, frame(editor));
		editor.definalize();
		assertEquals(ImageEditor.Mode.ERASE, editor.getMode());
	}

	@Test
	public void resetDropsAllLayers() {
		ImageEditor editor = start();
		int id = editor.addImageResource(R.drawable.chain_02);
		editor.setMode(ImageEditor.Mode.ERASE);
		editor.reset();
		assertEquals(ImageEditor.Mode.EDIT, editor.getMode());
		assertNull(editor.getDraggableObjectAtPoint(null));
		assertEquals(0, draw(editor).getPixel(editor.getWidth() / 2, editor.getHeight() / 2));
		// Ids should keep growing after reset rather than start over.
		assertTrue(editor.addImageResource(R.drawable.chain_02) > id);
	}
}
