/*
 * Interpolates a Circle's sweep linearly between the angle it had when the animation was built and
 * a target angle, redrawing the circle on every frame.
 */
package com.appnext.appnextinterstitial;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a Circle's angle from where it is to the given angle over the animation's time.
 */
public class CircleAngleAnimation extends Animation {

	private final Circle circle;
	private final float oldAngle;
	private final float newAngle;

	public CircleAngleAnimation(Circle circle, int newAngle) {
		this.circle = circle;
		// The start angle is captured at construction, not when the animation starts, so an
		// animation built early begins from this angle.
		this.oldAngle = circle.getAngle();
		this.newAngle = newAngle;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		// interpolatedTime runs from 0 to 1 after the interpolator is applied. Going from 360 to
		// 0, halfway gives 360 + (0 - 360) * 0.5 = 180.
		circle.setAngle(oldAngle + (newAngle - oldAngle) * interpolatedTime);
		circle.invalidate();
	}
}
