/*
 * A custom View that stacks bitmap layers, lets the user move, pinch and rotate the current layer
 * through MultiTouchController in EDIT mode, and cut holes in it with finger strokes in ERASE
 * mode. Each EImage keeps its source bitmap, a transform (centre position, uniform scale, rotation
 * in degrees) and a list of eraser paths in the layer's own pixel space. onDraw redraws every
 * layer from back to front, rebuilding a layer's erase bitmap from its image minus its paths when
 * paths exist, then outlines the current layer unless the mode is FINAL. currentLayer is an index
 * into images, while callers name layers by the id returned from addImage*, and the reordering
 * methods keep currentLayer on the layer they moved.
 */
package com.mireza.chainedcars.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Serves as the canvas for MultiTouchController, which asks for the object under a touch, reads
 * its transform and writes the new one back through the four callbacks below.
 */
public class ImageEditor extends View implements
		MultiTouchController.MultiTouchObjectCanvas<ImageEditor.EImage> {
	private static String TAG = "ImageEditor";

	private Bitmap tmpBitmap;
	private Canvas tmpCanvas;
	private MultiTouchController<EImage> multiTouchController = new MultiTouchController<EImage>(
			this);
	/**
	 * Floor for the fitted scale in addImageBitmap.
	 */
	private float minScale = 0.1f;
	/**
	 * maxLayer counts the ids handed out, so ids are never reused after removals or reset.
	 */
	private int currentLayer = 0, maxLayer = 0;

	private Path path;
	private float startX = 0f, startY = 0f;
	/**
	 * When false, move events are ignored until the finger has travelled more than mRevealSize
	 * from the stroke start; ACTION_UP clears it, and it starts true, so the very first stroke
	 * draws at once.
	 */
	private boolean mScratchStart = true;
	/**
	 * Eraser stroke width and scratch threshold; replaced by a tenth of the view width on the
	 * first draw.
	 */
	private int mRevealSize = 10;

	private PointF eraserPos = new PointF();
	/**
	 * The latest touch expressed in the current layer's unscaled, unrotated pixel coordinates.
	 */
	private PointF localPos = new PointF();
	public enum Mode {
		FINAL, EDIT, ERASE
	}
	/**
	 * oldMode holds the mode in effect before FINAL so that definalize can restore it.
	 */
	private Mode mode = Mode.EDIT, oldMode = Mode.EDIT;

	/**
	 * Drawing order: index 0 is painted first, at the back.
	 */
	private ArrayList<EImage> images = new ArrayList<EImage>();
	private boolean isInited = false;

	private Paint paint = new Paint();
	private Paint paintBorder = new Paint();

	/**
	 * CLEAR transfer mode, so stroking a path with this paint punches transparent holes into the
	 * erase bitmap.
	 */
	private Paint mOverlayPaint = new Paint();

	/**
	 * One layer. size is the image's pixel size, position is where its centre sits in the view,
	 * and active false makes setPositionAndScale ignore gestures. The erase bitmap and its canvas
	 * hold the image with the paths cut out.
	 */
	public class EImage {
		public Bitmap image = null;
		public Bitmap erase = null;
		public Canvas canvas = null;
		public PointF position = new PointF();
		public PointF scale = new PointF();
		public PointF size = new PointF();
		public float rotation = 0;
		public boolean active = true;
		public boolean mirror = false;
		public int id = -1;
		public ArrayList<Path> path = new ArrayList<Path>();

		public EImage() {
		}

		/**
		 * Needs image already set; the erase bitmap matches the image's pixel size, so scale
		 * changes never require a new one.
		 */
		public void initEraser() {
			erase = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(erase);
		}

		/**
		 * position, scale and size are shared PointF objects, so moving one copy moves the other.
		 * The path list is a new list holding the same Path objects, and mirror is not copied.
		 */
		public EImage(EImage another) {
			image = another.image;
			position = another.position;
			scale = another.scale;
			size = another.size;
			rotation = another.rotation;
			active = another.active;
			id = another.id;
			path = (ArrayList<Path>) another.path.clone();
			erase = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(erase);
		}
	}

	public ImageEditor(Context context) {
		super(context);
		init(null, 0);
	}

	public ImageEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public ImageEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * setLayerType only exists from Honeycomb on, hence the version check.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
		// Load attributes
		getContext().obtainStyledAttributes(attrs,
				R.styleable.ImageEditor, defStyle, 0).recycle();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);

		paintBorder.setAntiAlias(true);
		paintBorder.setColor(Color.BLACK);
		paintBorder.setStrokeWidth(1f);
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));

		mOverlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mOverlayPaint.setStyle(Paint.Style.STROKE);
		mOverlayPaint.setStrokeCap(Paint.Cap.ROUND);
		mOverlayPaint.setStrokeJoin(Paint.Join.ROUND);
		mOverlayPaint.setAntiAlias(true);
		// Provisional width until onDraw knows the view size.
		mOverlayPaint.setStrokeWidth(mRevealSize);
	}

	private void initGraph() {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode()) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}

		// Size-dependent state is built on the first draw, once getWidth() and getHeight() are
		// valid; for a 720-pixel-wide view the eraser becomes 72 pixels.
		if (!isInited) {
			initGraph();
			tmpBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			tmpCanvas = new Canvas(tmpBitmap);
			mRevealSize = getWidth()/10;
			mOverlayPaint.setStrokeWidth(mRevealSize);
			isInited = true;
		}

		for (int i = 0; i < images.size(); i++) {
			matrix.reset();
			matrix.postTranslate(-images.get(i).size.x
					* images.get(i).scale.x / 2, -images.get(i).size.y
					* images.get(i).scale.y / 2);
			matrix.setScale(images.get(i).scale.x, images.get(i).scale.y);
			// Rotating about the scaled centre makes the layer spin in place.
			matrix.postRotate(images.get(i).rotation, images.get(i).size.x
					* images.get(i).scale.x / 2, images.get(i).size.y
					* images.get(i).scale.y / 2);

			// Moves the scaled centre onto position: for a 200 by 100 image at scale 2 centred at
			// (500,400), the unrotated top-left corner lands at (300,300).
			matrix.postTranslate(images.get(i).position.x - images.get(i).size.x
					* images.get(i).scale.x / 2, images.get(i).position.y
					- images.get(i).size.y * images.get(i).scale.y / 2);

			// A layer without strokes draws its source directly. Otherwise the erase bitmap is
			// rebuilt every frame from the image and all paths, which is what lets undoErase
			// simply drop a path.
			if ((images.get(i).path.size() == 0) || (images.get(i).canvas == null)) {
				canvas.drawBitmap(images.get(i).image, matrix,
						paint);				
			} else {
				// Clearing first means the erase bitmap shows exactly the current path list, with
				// no holes left over from paths since removed.
				images.get(i).canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				images.get(i).canvas.drawBitmap(images.get(i).image, 0, 0,
						paint);
				for (Path path : images.get(i).path)
					images.get(i).canvas.drawPath(path, mOverlayPaint);

				canvas.drawBitmap(images.get(i).erase, matrix, paint);
			}

		}

		if ((mode == Mode.EDIT || mode == Mode.ERASE)
				&& (currentLayer >= 0 && currentLayer < images.size())) {
			// R is half the diagonal of the scaled image, so the four corners sit at rotation ±a
			// and 180° ±a on a circle of radius R around position, a being the diagonal's angle.
			// For a 300 by 400 image at scale 1, R is 250 and a is about 53°.
			double R = Math.sqrt(images.get(currentLayer).size.x
					* images.get(currentLayer).scale.x
					* images.get(currentLayer).size.x
					* images.get(currentLayer).scale.x
					+ images.get(currentLayer).size.y
					* images.get(currentLayer).scale.y
					* images.get(currentLayer).size.y
					* images.get(currentLayer).scale.y) / 2;
			// a is kept in degrees to match rotation and is turned back into radians inside each
			// cos and sin.
			double a = Math.atan2(images.get(currentLayer).size.y * images.get(currentLayer).scale.y,
					images.get(currentLayer).size.x * images.get(currentLayer).scale.x) * 180 / Math.PI;

			// With the y axis pointing down and rotation 0, this joins the corner at 180+a
			// (top-left) to the one at −a (top-right), giving the top edge.
			canvas.drawLine(
					(float) (images.get(currentLayer).position.x + R
							* Math.cos((images.get(currentLayer).rotation + 180 + a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.y + R
							* Math.sin((images.get(currentLayer).rotation + 180 + a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.x + R
							* Math.cos((images.get(currentLayer).rotation - a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.y + R
							* Math.sin((images.get(currentLayer).rotation - a)
									/ 180 * Math.PI)), paintBorder);
			// Right edge, from the corner at −a to the one at +a.
			canvas.drawLine(
					(float) (images.get(currentLayer).position.x + R
							* Math.cos((images.get(currentLayer).rotation - a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.y + R
							* Math.sin((images.get(currentLayer).rotation - a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.x + R
							* Math.cos((images.get(currentLayer).rotation + a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.y + R
							* Math.sin((images.get(currentLayer).rotation + a)
									/ 180 * Math.PI)), paintBorder);
			// Bottom edge, from +a to −180−a, which is the same angle as 180−a.
			canvas.drawLine(
					(float) (images.get(currentLayer).position.x + R
							* Math.cos((images.get(currentLayer).rotation + a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.y + R
							* Math.sin((images.get(currentLayer).rotation + a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.x + R
							* Math.cos((images.get(currentLayer).rotation - 180 - a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.y + R
							* Math.sin((images.get(currentLayer).rotation - 180 - a)
									/ 180 * Math.PI)), paintBorder);
			// Left edge, closing the outline from 180+a to 180−a.
			canvas.drawLine(
					(float) (images.get(currentLayer).position.x + R
							* Math.cos((images.get(currentLayer).rotation + 180 + a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.y + R
							* Math.sin((images.get(currentLayer).rotation + 180 + a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.x + R
							* Math.cos((images.get(currentLayer).rotation + 180 - a)
									/ 180 * Math.PI)),
					(float) (images.get(currentLayer).position.y + R
							* Math.sin((images.get(currentLayer).rotation + 180 - a)
									/ 180 * Math.PI)), paintBorder);
		}
	}

	/**
	 * FINAL mode falls to the default branch and consumes every touch without acting on it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (mode) {
		case EDIT:
			return multiTouchController.onTouchEvent(event);

		case ERASE:
			// nothing to erase without a selected layer
			if (currentLayer < 0 || currentLayer >= images.size())
				return true;

			eraserPos.x = event.getX();
			eraserPos.y = event.getY();

			// Moves the touch into the layer's unrotated, unscaled pixel space so strokes stay
			// attached to the image while it moves.
			double touchAngle = Math.atan2(event.getY()
					- images.get(currentLayer).position.y, event.getX()
					- images.get(currentLayer).position.x);
			double layerAngle = images.get(currentLayer).rotation * Math.PI / 180.0;
			// fix phase offset
			double diff = touchAngle - layerAngle;
			// fix scale problem
			double real_radius = Math.hypot(event.getX() - images.get(currentLayer).position.x,
					event.getY() - images.get(currentLayer).position.y);
			// Adding half the scaled size gives scaled image coordinates, and dividing by scale
			// below gives image pixels. For a 200 by 100 image at scale 2, rotation 0, centred at
			// (500,400), a touch at (600,400) gives a radius of 100 and diff 0, so x = 300 and y =
			// 100, and localPos becomes (150,50).
			float x = (float) (images.get(currentLayer).image.getWidth()
					* images.get(currentLayer).scale.x / 2 + real_radius
					* Math.cos(diff));
			float y = (float) (images.get(currentLayer).image.getHeight()
					* images.get(currentLayer).scale.y / 2 + real_radius
					* Math.sin(diff));
			localPos.x = x / images.get(currentLayer).scale.x;
			localPos.y = y / images.get(currentLayer).scale.y;

			switch (event.getAction()) {
			// The new path joins the layer at once, so it is drawn, and can be undone, while it is
			// still growing; startX and startY anchor the scratch threshold.
			case MotionEvent.ACTION_DOWN:
				eraserPos.x = 0;
				eraserPos.y = 0;
				path = new Path();
				path.moveTo(localPos.x, localPos.y);
				startX = localPos.x;
				startY = localPos.y;
				images.get(currentLayer).path.add(path);
				return true;
			case MotionEvent.ACTION_UP:
				eraserPos.x = 0;
				eraserPos.y = 0;
				mScratchStart = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Once the threshold is crossed, the first segment runs straight from the start
				// point to the current point, and every later move extends the path.
				if (mScratchStart) {
					path.lineTo(localPos.x, localPos.y);
				} else if (isScratch(startX, localPos.x, startY,
						localPos.y)) {
					mScratchStart = true;
					path.lineTo(localPos.x, localPos.y);
				}
				invalidate();

				return true;
			}
		// ERASE events other than down, up and move fall through to here and are consumed too.
		default:
			break;
		}
		return true;

	}

	/**
	 * Straight-line distance in layer pixels, compared with mRevealSize: from (0,0) to (30,40) the
	 * distance is 50, which does not exceed a threshold of 72.
	 */
	private boolean isScratch(float oldX, float x, float oldY, float y) {
		float scratchDistance = (float) Math.sqrt(Math.pow(oldX - x, 2)
				+ Math.pow(oldY - y, 2));
		return scratchDistance > mRevealSize;
	}

	/**
	 * Ignores the touch point, so a gesture anywhere on the view acts on the selected layer;
	 * returns null when there is no layer.
	 */
	@Override
	public EImage getDraggableObjectAtPoint(MultiTouchController.PointInfo pt) {
		if (currentLayer >= 0 && currentLayer < images.size())
			return images.get(currentLayer);
		else
			return null;
	}

	/**
	 * Makes the layer holding the given image the current one.
	 */
	@Override
	public void selectObject(EImage img, MultiTouchController.PointInfo touchPoint) {
		for (int i = 0; i < images.size(); i++)
			if (images.get(i).equals(img)) {
				currentLayer = i;
				invalidate();
				break;
			}
	}

	/**
	 * Reports scale.x as the single scale, which works because every layer is scaled equally on
	 * both axes, and converts the rotation from degrees to the radians the controller works in.
	 */
	@Override
	public void getPositionAndScale(EImage img,
			MultiTouchController.PositionAndScale objPosAndScaleOut) {
		objPosAndScaleOut.set(img.position.x, img.position.y, true,
				img.scale.x, false, 0, 0, true,
				(float) (img.rotation / 180 * Math.PI));
	}

	@Override
	public boolean setPositionAndScale(EImage img,
			MultiTouchController.PositionAndScale newImgPosAndScale,
			MultiTouchController.PointInfo touchPoint) {
		// Background layers added with activeImage false keep their transform, but the gesture is
		// still reported as handled.
		if (img.active) {
			img.scale.x = newImgPosAndScale.getScale();
			img.scale.y = newImgPosAndScale.getScale();
			img.position.x = newImgPosAndScale.getXOff();
			img.position.y = newImgPosAndScale.getYOff();
			// Stored back in degrees, because onDraw and the eraser mapping work in degrees.
			img.rotation = (float) (newImgPosAndScale.getAngle() * 180 / Math.PI);

			Log.d(TAG, "scale: " + img.scale);
			Log.d(TAG, "position: " + img.position);
			Log.d(TAG, "rotation: " + img.rotation);

			invalidate(); // trigger redraw
		}
		return true;
	}

	/**
	 * Reused on every onDraw pass instead of being allocated per layer.
	 */
	Matrix matrix = new Matrix();

	public int addImageBitmap(Bitmap res) {
		return addImageBitmap(res, true);
	}
	public int addImageBitmap(Bitmap res, boolean activeImage) {
		mode = Mode.EDIT;

		EImage newImage = new EImage();
		newImage.image = res;
		newImage.size = new PointF(newImage.image.getWidth(),
				newImage.image.getHeight());
		newImage.position = new PointF(getWidth()/2,
				getHeight()/2);
		newImage.id = getLayerId();

		// fit scale to a third of the width
		float scaleX = getWidth() / 3 / newImage.size.x;
		float scaleY = getWidth() / 3 / newImage.size.y;
		newImage.scale = new PointF(Math.min(scaleX, scaleY), Math.min(scaleX,
				scaleY));
		// fix scale if it get too small
		if (newImage.scale.x < minScale || newImage.scale.y < minScale) {
			newImage.scale.x = minScale;
			newImage.scale.y = minScale;
		}

		// An active image goes on top and becomes current.
		if (activeImage) {
			images.add(newImage);
			currentLayer = images.size() - 1;
			if (currentLayer < 0)
				currentLayer = 0;
		} else {
			// An inactive image goes to the back, while the selection moves to the top layer.
			images.add(0, newImage);
			currentLayer = images.size() - 1;
			if (currentLayer < 0)
				currentLayer = 0;

			// Scales to cover the whole view, cropping any overflow: a 1000 by 1000 image on a
			// 1080 by 1920 view gets max(1.08, 1.92) = 1.92.
			scaleX = getWidth() / newImage.size.x;
			scaleY = getHeight() / newImage.size.y;
			newImage.scale = new PointF(Math.max(scaleX, scaleY), Math.max(
					scaleX, scaleY));

			newImage.active = false;

		}
		
		newImage.initEraser();
		invalidate();
		return newImage.id;
	}

	public int addImageResource(int res) {
		return addImageResource(res, true);
	}

	/**
	 * Only works in EDIT mode. toFront is passed as activeImage, so false adds a fixed background,
	 * and a failed decode returns -1 like a call in any other mode.
	 */
	public int addImageResource(int res, boolean toFront) {

		if (mode == Mode.EDIT)
			try {
				return addImageBitmap(BitmapFactory.decodeResource(
						getContext().getResources(), res), toFront);
			} catch (Exception e) {
			}

		return -1;
	}

	/**
	 * Hands out 0, 1, 2 and so on.
	 */
	private int getLayerId() {
		maxLayer++;
		return maxLayer - 1;
	}

	/**
	 * After removal the selection moves to the top layer; it becomes -1 when the list empties,
	 * which the range checks elsewhere treat as no selection.
	 */
	public void removeCurrent() {
		if (currentLayer >= 0 && currentLayer < images.size()) {
			images.remove(currentLayer);
			currentLayer = images.size() - 1;
			invalidate();
		}
	}

	/**
	 * Draws a horizontally mirrored copy with x' = width − x (on a 200-pixel-wide image, x = 30
	 * becomes 170) and applies the same matrix to the stored paths, so erased areas move with the
	 * image.
	 */
	public void flipCurrent() {

		if (currentLayer >= 0 && currentLayer < images.size()) {

			Bitmap alteredBitmap = Bitmap.createBitmap(
					images.get(currentLayer).image.getWidth(),
					images.get(currentLayer).image.getHeight(),
					images.get(currentLayer).image.getConfig());
			Canvas cvs = new Canvas(alteredBitmap);
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			matrix.postTranslate(images.get(currentLayer).image.getWidth(), 0);

			cvs.drawBitmap(images.get(currentLayer).image, matrix, paint);
			images.get(currentLayer).image = alteredBitmap;

			for (Path path : images.get(currentLayer).path) {
				path.transform(matrix);
			}
			invalidate();
		}

	}

	/**
	 * Moves the layer to the end of the list, which is drawn last, and selects it.
	 */
	private void bringLayerToFront(int layer) {
		EImage img = images.get(layer);
		images.remove(layer);
		images.add(img);
		currentLayer = images.size() - 1;
		invalidate();
	}

	/**
	 * Does nothing if the layer is already on top or the id is unknown; otherwise the selection
	 * follows the moved layer.
	 */
	public void bringLayerUp(int layerId) {
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).id == layerId && i < images.size() - 1) {
				Collections.swap(images, i, i + 1);
				currentLayer = i + 1;
				invalidate();
				break;
			}
		}
	}

	/**
	 * Does nothing if the layer is already at the back or the id is unknown.
	 */
	public void bringLayerDown(int layerId) {
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).id == layerId && i > 0) {
				Collections.swap(images, i, i - 1);
				currentLayer = i - 1;
				invalidate();
				break;
			}
		}
	}

	public void chooseLayer(int layerId) {
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).id == layerId) {
				currentLayer = i;
				invalidate();
				break;
			}
		}
	}

	/**
	 * Drops the latest stroke; the hole it cut disappears on the next draw because onDraw rebuilds
	 * from the remaining paths.
	 */
	public void undoErase() {
		if (currentLayer >= 0 && currentLayer < images.size()
				&& images.get(currentLayer).path.size() > 0) {
			images.get(currentLayer).path
					.remove(images.get(currentLayer).path.size() - 1);
			invalidate();
		}
	}

	public void reset() {
		// The list is empty afterwards, so index 0 fails the range checks until a layer is added.
		// maxLayer is not reset, so new ids continue from the last one.
		currentLayer = 0;
		images.clear();
		mode = Mode.EDIT;
		oldMode = mode;
		invalidate();
	}

	/**
	 * Saves the current mode and switches to FINAL, which hides the outline and makes touches do
	 * nothing.
	 */
	@Override
	public void finalize() {
		oldMode = mode;
		mode = Mode.FINAL;
		invalidate();
	}

	/**
	 * Restores the mode saved by finalize or reset.
	 */
	public void definalize() {
		mode = oldMode;
		invalidate();
	}

	/**
	 * For EDIT and ERASE, the requested mode overwrites whatever definalize restored. FINAL goes
	 * through finalize, so the previous mode is saved.
	 */
	public void setMode(Mode _mode) {
		switch (_mode) {
		case EDIT:
			definalize();
			mode = Mode.EDIT;
			break;
		case ERASE:
			definalize();
			mode = Mode.ERASE;
			break;
		case FINAL:
			finalize();
			break;

		default:
			break;
		}

		invalidate();
	}

	public Mode getMode() {
		return mode;
	}

	public boolean isFinalized() {
		return mode == Mode.FINAL;
	}
}
