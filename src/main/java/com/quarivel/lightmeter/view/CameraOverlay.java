/*
 * setPoint and setSize store their value and call invalidate, so the next onDraw strokes the mark
 * with the single yellow stroke paint built in the constructor.
 */
package com.quarivel.lightmeter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view over the camera preview that marks the metering spot: a square of the given
 * size centred on the point, with a dot at its centre. Nothing is drawn while there is no point.
 */
public class CameraOverlay extends View {

	Point point;
	int size;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CameraOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Defaults scale with density: at density 2 the square is 48 px wide and the stroke 4 px,
		// while setSize later takes plain pixels.
		size = (int) (24*density);
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2*density);
	}

	/**
	 * Mark the spot at the given position on this view
	 */
	public void setPoint(int x, int y) {
		setPoint(new Point(x, y));
	}

	/**
	 * Mark the spot at the given point; null clears the mark
	 */
	public void setPoint(Point point) {
		this.point = point;
		invalidate();
	}

	public Point getPoint() {
		return point;
	}

	/**
	 * Set the width of the marked square in pixels
	 */
	public void setSize(int size) {
		this.size = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(point == null) return;
		// Half the size goes each side of the point: size 48 at (100, 200) spans 76 to 124 across
		// and 176 to 224 down. The dot, drawn with the stroke paint, is as wide as the stroke.
		float half = size/2f;
		canvas.drawRect(point.x-half, point.y-half, point.x+half, point.y+half, paint);
		canvas.drawPoint(point.x, point.y, paint);
	}
}
