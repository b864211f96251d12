package com.garvario.utils.sensor;

import android.content.Context;

/**
 * The listener interface for receiving accelerometer events.
 * The class that is interested in processing an accelerometer
 * event implements this interface and is registered with
 * AccelerometerManager. When the accelerometer event occurs,
 * that object's appropriate method is invoked.
 */
public interface AccelerometerListener {
	
	/**
	 * On acceleration changed.
	 *
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 */
	void onAccelerationChanged(float x, float y, float z);

	    /**
    	 * On shake.
    	 *
    	 * @param force the force
    	 */
    	void onShake(float force);
	    
		/**
		 * Gets the context.
		 *
		 * @return the context
		 */
		Context getContext();
}
