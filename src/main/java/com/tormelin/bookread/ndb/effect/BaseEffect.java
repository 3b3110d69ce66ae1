/*
 * Turns the callback, speed and finished flag written by the PageEffect setters into the step
 * distance and progress value that concrete effects use.
 */
package com.tormelin.bookread.ndb.effect;

public abstract class BaseEffect implements PageEffect{
	protected EffectCallback callback;
	protected int phase;
	protected int direction;
	protected boolean looping;
	private boolean finished;
	private Speed speed = Speed.medium;
	
	/**
	 * Example: a base of 20 gives 35 on quick, and 70 once finished.
	 */
	protected float scaledDistance(){
		float base = baseDistance();
		float dist = base * speed.factor;
		if (finished) {
			dist *= 2;
		}
		return dist;
	}
	
	protected abstract float baseDistance();
	
	@Override
	public final void notifyProgress(){
		// Reports 0 unless looping, and needs setCallback to have been called first.
		int value = looping ? direction : 0;
		callback.onProgress(value);
	}

	@Override
	public void setCallback(EffectCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	@Override
	public void setSpeed(Speed speed) {
		this.speed = speed;
	}
}
