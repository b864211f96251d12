package com.garvario.utils.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.FloatMath;

import java.util.List;

/**
 * The Class AccelerometerManager.
 */
public class AccelerometerManager {
	private static final float NS2S = 1.0f / 1000000000.0f;
    
    /** Accuracy configuration. */
    private static float threshold = 0.3f;
    
    /** Indicates the interval of measurement. */
    private static int interval = 50;
    
    /** Indicates whether or not Accelerometer Sensor is supported. */
    private static Boolean supported;
    
    /**
     * Indicates whether or not Accelerometer Sensor is running.
     */
    private static boolean running = false;
    
    /**
     * Indicates whether or not shake.
     */
    private static boolean shake = false; 
    
    private static String action = "point";
    
    /** Returns true if the manager is listening to sensor changes. */
    public static boolean isListening() 
    {
        return running;
    }
    
    /**
     * Returns true if at least one Accelerometer sensor is available.
     *
     * @return true, if is supported
     */
    public static boolean isSupported()
    {
        if (supported == null) 
        {
            if (listener.getContext() != null) 
            {
                sensorManager = (SensorManager) listener.getContext().
                        getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> sensors = sensorManager.
                        getSensorList(Sensor.TYPE_ACCELEROMETER);
                supported = sensors.size() > 0;
            } else 
            {
                supported = Boolean.FALSE;
            }
        }
        return supported;
    }

    
    /**
     * Current listener.
     */
    private static AccelerometerListener listener;
    
    /**
     * The Sensor Manager.
     */
    private static SensorManager sensorManager;
    
    /**
     * The Sensor.
     */
    private static Sensor sensor;
    
    /**
     * Configure.
     *
     * @param threshold the threshold
     * @param interval the interval
     */
    public static void configure(float threshold, int interval)
    {
    	AccelerometerManager.threshold = threshold;
        AccelerometerManager.interval = interval;
    }
    
    /**
     * Register a Accelerometer listener.
     *
     * @param accelerometerListener the accelerometer listener
     */
    public static void configure(AccelerometerListener accelerometerListener)
    {
    	AccelerometerManager.listener = accelerometerListener;
    }

    public static String getAction() 
    {
        return action;
    }
    
    /**
     * Register the Accelerometer listener back to receive Accelerometer events.
     *
     * @param accelerometerListener the new listener
     */
    public static void startListening(AccelerometerListener accelerometerListener) 
    {    
    	// Take all sensors in the device
    	sensorManager = (SensorManager) accelerometerListener.getContext().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    	// Look up the accelerometer sensors
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if(sensors.size() > 0)
        {
        	// Take the first accelerometer from the list, and add it to the SensorManager
        	sensor = sensors.get(0);
        	running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        	listener = accelerometerListener;
        }    
    }
    
    public static void setAction(String newAction) 
    {
  	  action = newAction;
    }
    
    public static void startOrientationListening(AccelerometerListener accelerometerListener)
    {
    	// Take all sensors in the device
    	sensorManager = (SensorManager) accelerometerListener.getContext().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    	// Look up the orientation sensors to get device orientation changes
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if(sensors.size() > 0)
        {
        	// Take the first orientation sensor from the list, and add it to the SensorManager
        	sensor = sensors.get(0);
        	running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        	listener = accelerometerListener;
        }    
    }
        
    /**
     * Configures threshold and interval.
     * And registers a listener and start listening.
     *
     * @param accelerometerListener the accelerometer listener
     * @param threshold the threshold
     * @param interval the interval
     */
    public static void startListening(AccelerometerListener accelerometerListener,int threshold,int interval) 
	{
    	//Configure the threshold and the interval
        configure(threshold, interval);
        // Start listening to the receiver
        startListening(accelerometerListener);
	}

    /**
     * Stop listening.
     */
    public static void stopListening() 
    {    	
    	running = false;
        //unregister sensor listener
        try 
        {
            if (sensorManager != null && sensorEventListener != null) 
            {
                sensorManager.unregisterListener(sensorEventListener);
            }    
        }catch (Exception e) {}       
    }
    
    /**
     * The listener that listen to events from the Accelerometer listener.
     */
    private static SensorEventListener sensorEventListener =
        new SensorEventListener()
	    {
	        /** The last shake. */
	        private long lastShake = 0;
	        
	        /** The last update. */
	        private long lastUpdate = 0;
	        
	        /** The last y. */
	        private float lastY = 0f;
	        
	        /** The now. */
	        private long now = 0;
	        
	        /** The time diff. */
	        private float timeDiff = 0;
	        
	        /** The velocity. */
	        private float veloc = 0f;
	        
	        /** The x. */
	        private float x = 0f;
	        
	        /** The y. */
	        private float y = 0f;
	        
	        /** The z. */
	        private float z = 0f;
	        
	        /* (non-Javadoc)
	         * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	         */
	        @Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) 
	        {    		        	
	        	// Ignore
	        }
	
	        /* (non-Javadoc)
	         * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	         */
	        @Override
			public void onSensorChanged(SensorEvent event) 
	        {
	            {
	            	now = event.timestamp;
	            	
	                x = event.values[0];
	                y = event.values[1];
	                z = event.values[2];
	               
	                if (lastUpdate == 0) 
	                {
	                    lastUpdate = now;
	                    lastShake = now;
	                    lastY = y;
	                } else
	                {
	                    if(action == "keep")
	                	{
	                    	if (lastUpdate == 0) 
				            {
				                lastUpdate = now;
				                lastShake = now;
				                lastY = y;
				            } 

	                    	timeDiff = now - lastUpdate;
	                    	if ((timeDiff > interval)||((y > lastY)&&(veloc>0)))
	                        {
	                            if (now - lastShake >= timeDiff) 
	                            {
	                            	// acceleration = sqrt(x^2 + y^2 + z^2)
	                                float acceleration = FloatMath.sqrt((float)Math.pow(x, 2) + (float)Math.pow(y, 2) + (float)Math.pow(z, 2));
	                                // velocity change = acceleration * dt, with dt converted from nanoseconds to seconds
	                                float velocityChange = acceleration * ((NS2S)*timeDiff);
	                                if (velocityChange > threshold)
	                                {
	                                	if(veloc!=0)
	                                	{
	                                      veloc += velocityChange;
	                                	}
	                                	else
	                                	{
	                                		veloc = velocityChange;
	                                	}

	                                	shake = true;
	                                    lastShake = now;
	                    	            lastY = y;
	                                }                                
	                            }
	                            lastUpdate = now;           	            
	                        }
	                	}else if(action == "point")
	                	{
	                		if (lastUpdate == 0) 
				            {
				                lastUpdate = now;
				            }
	                		
	                		timeDiff = now - lastUpdate;
	                		if(timeDiff>=250000000)
	                		{
	                      	    listener.onAccelerationChanged(x, y, z);	                      	    
	                      	    lastUpdate = now;
	                		}
	                	}
	                	else if ((shake)&&(action == "throw"))
	                	{
	                	  shake = false;
	                	  lastUpdate = 0;
	            	      float thrownVelocity = veloc;
	            	      veloc = 0;
	            	      action = "pause";
	            	      listener.onShake(thrownVelocity);
	                	}
	                	else if (action == "throw")
	                	{
	                	    shake = false;
	                	    veloc = 0;
	                	    lastUpdate = 0;
	                	    action = "pause";  
	                	    listener.onShake(0.5f);	          
	                	}
	                	else if(action == "continue")
	                	{
	                		if (lastUpdate == 0) 
				            {
				                lastUpdate = now;
				            }
	                		
	                		timeDiff = now - lastUpdate;
	                		if(timeDiff>=250000000)
	                		{
	                      	    listener.onAccelerationChanged(x, y, z);	                      	    
	                      	    lastUpdate = now;
	                		}
	                	}
	                }
	            }
	        }
	    };
}
