package com.mireza.chainedcars.photoeditor;

import android.view.MotionEvent;

/**
 * Moves, scales and rotates one object of a canvas by touch. One finger drags it; two fingers
 * move it with their midpoint, scale it by the change of their distance and turn it by the change
 * of the angle of the line between them.
 */
public class MultiTouchController<T> {

	/**
	 * The view that holds the objects.
	 */
	public interface MultiTouchObjectCanvas<T> {
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale,
				PointInfo touchPoint);

		void selectObject(T obj, PointInfo touchPoint);
	}

	/**
	 * A touch: the point under one finger, or the midpoint of the first two with their distance
	 * and the angle of the line between them, in radians. A finger going up is left out.
	 */
	public static class PointInfo {
		private int count = 0;
		private float x, y, distance, angle;

		private PointInfo(MotionEvent event) {
			// ACTION_POINTER_UP still reports the lifting finger; leaving it out makes the restart
			// in onTouchEvent measure from the fingers that stay.
			int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event
					.getActionIndex() : -1;
			float[] xs = new float[2], ys = new float[2];
			for (int i = 0; i < event.getPointerCount() && count < 2; i++)
				if (i != up) {
					xs[count] = event.getX(i);
					ys[count] = event.getY(i);
					count++;
				}
			// With one finger count - 1 is 0, so x, y is that finger, distance 0 and angle 0.
			// Fingers at (100,200) and (150,200) give (125,200), distance 50, angle 0.
			x = (xs[0] + xs[count - 1]) / 2;
			y = (ys[0] + ys[count - 1]) / 2;
			distance = (float) Math.hypot(xs[count - 1] - xs[0], ys[count - 1] - ys[0]);
			angle = (float) Math.atan2(ys[count - 1] - ys[0], xs[count - 1] - xs[0]);
		}
	}

	/**
	 * An object's centre, uniform scale and angle in radians. Scale and angle are only changed
	 * where set asked for them.
	 */
	public static class PositionAndScale {
		private float xOff, yOff, scale, angle;
		private boolean updateScale, updateAngle;

		// Separate x and y scales are not offered, so scaleX and scaleY are left alone.
		public void set(float xOff, float yOff, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle,
				float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getAngle() {
			return angle;
		}
	}

	private MultiTouchObjectCanvas<T> objectCanvas;
	private T selected = null;
	private PointInfo start;
	private PositionAndScale startPos = new PositionAndScale(),
			newPos = new PositionAndScale();

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		PointInfo touch = new PointInfo(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			selected = objectCanvas.getDraggableObjectAtPoint(touch);
			if (selected != null)
				objectCanvas.selectObject(selected, touch);
			// the gesture starts here, as below
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Each change in the fingers starts afresh from where the object is, so that it
			// does not jump.
			if (selected != null) {
				objectCanvas.getPositionAndScale(selected, startPos);
				start = touch;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (selected != null) {
				// Scale and angle come from the gesture's start, not step by step: fingers 50
				// apart spreading to 100 double the start scale.
				float scale = startPos.scale, angle = startPos.angle;
				if (touch.count == 2) {
					// A zero start distance, two fingers on one point, would divide by zero.
					if (startPos.updateScale && start.distance > 0)
						scale *= touch.distance / start.distance;
					if (startPos.updateAngle)
						angle += touch.angle - start.angle;
				}
				// The object moves by the midpoint's shift since the start.
				newPos.set(startPos.xOff + touch.x - start.x, startPos.yOff + touch.y
						- start.y, startPos.updateScale, scale, false, 0, 0,
						startPos.updateAngle, angle);
				objectCanvas.setPositionAndScale(selected, newPos, touch);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ends the gesture; MOVE events do nothing until the next ACTION_DOWN selects again.
			selected = null;
			break;
		}
		return true;
	}
}
