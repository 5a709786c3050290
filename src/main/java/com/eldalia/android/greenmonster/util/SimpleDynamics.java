package com.eldalia.android.greenmonster.util;

/**
 * Scrolling physics for one axis: a position (pixels) moving with a velocity (pixels per second)
 * that friction slows down on every frame. While the position lies outside [min, max] it is pulled
 * back towards the nearest bound by the snap-to factor on every frame. Times are in milliseconds,
 * e.g. from AnimationUtils.currentAnimationTimeMillis().
 */
public class SimpleDynamics {

	/**
	 * Length of one frame, the unit the friction and snap-to factors apply to.
	 */
	private static final float FRAME_MILLIS = 1000f / 60f;

	/**
	 * Longest step taken in one update, so a late frame does not throw the position far away.
	 */
	private static final long MAX_TIMESTEP_MILLIS = 50;

	private final float _friction;
	private final float _snapToFactor;

	private float _position;
	private float _velocity;
	/**
	 * Unbounded until setMinPosition and setMaxPosition are called.
	 */
	private float _maxPosition = Float.MAX_VALUE;
	private float _minPosition = -Float.MAX_VALUE;
	private long _lastTime;

	/**
	 * @param friction the part of the velocity kept after each frame, e.g. 0.9
	 * @param snapToFactor the part of the distance outside the bounds taken back each frame, e.g. 0.2
	 */
	public SimpleDynamics(float friction, float snapToFactor) {
		_friction = friction;
		_snapToFactor = snapToFactor;
	}

	/**
	 * Starts a movement from position with velocity at time now.
	 */
	public void setState(float position, float velocity, long now) {
		_position = position;
		_velocity = velocity;
		_lastTime = now;
	}

	/**
	 * Moves on to time now.
	 */
	public void update(long now) {
		long dt = now - _lastTime;
		_lastTime = now;
		// When the clock has not moved or went back, nothing changes except the stored time.
		if (dt <= 0) {
			return;
		}
		if (dt > MAX_TIMESTEP_MILLIS) {
			dt = MAX_TIMESTEP_MILLIS;
		}
		// Elapsed time in frames: 50 ms gives 3 frames, about 16.7 ms gives 1.
		float frames = dt / FRAME_MILLIS;

		// Velocity is per second and dt is in milliseconds: 600 px/s over 50 ms moves 30 px.
		_position += _velocity * dt / 1000f;

		float outside = getDistanceToBounds();
		if (outside != 0) {
			// Using pow keeps the pull the same at any frame rate. With snap 0.2 over 3 frames, 1
			// - 0.8^3 = 0.488 of the distance is taken back.
			_position += outside * (1f - (float) Math.pow(1f - _snapToFactor, frames));
		}

		// Friction also applies per frame: 0.9 over 3 frames keeps 0.729 of the velocity.
		_velocity *= (float) Math.pow(_friction, frames);
	}

	public float getPosition() {
		return _position;
	}

	public float getVelocity() {
		return _velocity;
	}

	/**
	 * @return true when the speed is below velocityTolerance and the position is no further than
	 *         positionTolerance outside the bounds.
	 */
	public boolean isAtRest(float velocityTolerance, float positionTolerance) {
		// Both tests are strict, so a tolerance of 0 never counts as at rest.
		return Math.abs(_velocity) < velocityTolerance
				&& Math.abs(getDistanceToBounds()) < positionTolerance;
	}

	public void setMaxPosition(float maxPosition) {
		_maxPosition = maxPosition;
	}

	public void setMinPosition(float minPosition) {
		_minPosition = minPosition;
	}

	/**
	 * @return the signed distance from the position to the nearest bound when outside them, else 0.
	 */
	private float getDistanceToBounds() {
		if (_position > _maxPosition) {
			return _maxPosition - _position;
		}
		if (_position < _minPosition) {
			return _minPosition - _position;
		}
		return 0;
	}
}
