/*
 * Draws a stroked arc whose sweep is the angle field, starting at twelve o'clock and running
 * clockwise. The angle starts at 360, so a new view shows a full ring until something such as
 * CircleAngleAnimation changes it.
 */
package com.appnext.appnextinterstitial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The clock indicator: the arc of its current angle, drawn clockwise from the top.
 */
public class Circle extends View {

	private static final int STROKE = 4;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float angle = 360;

	public Circle(Context context, AttributeSet attrs, String color) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE);
		// Color.parseColor throws IllegalArgumentException on a string it cannot read, so a bad
		// colour fails construction of the view.
		paint.setColor(Color.parseColor(color));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insets the oval by the stroke width on every side so the stroke, which is centred on the
		// path, is not clipped at the edges. For example, a 100x100 view gets an oval from 4 to
		// 96.
		rect.set(STROKE, STROKE, getWidth() - STROKE, getHeight() - STROKE);
		canvas.drawArc(rect, -90, angle, false, paint);
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}
}
