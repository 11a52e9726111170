/*
 * Turns sensor events into pitch, roll and balance for one activity, classifies the device pose
 * and hands each result to one OrientationListener. startListening loads saved calibration offsets
 * from the activity's private preferences and registers the sensors. onSensorChanged then computes
 * raw angles via onSensorChangedBasic, re-derives them for upright poses, tracks the smallest
 * change, sets the pose and subtracts the offsets before notifying. saveCalibration and
 * resetCalibration change the stored offsets.
 */
package com.selvavia.attitude.orientation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import com.selvavia.attitude.orientation.fusions.filter.fusion.OrientationFusion;

import java.util.Arrays;
import java.util.List;

public final class OrientationProvider implements SensorEventListener{
	private static OrientationProvider provider;
	/**
	 * Keys for the calibration values, read in startListening and written by the next
	 * accelerometer event after saveCalibration.
	 */
	private static final String SAVED_PITCH="pitch.";
	private static final String SAVED_BALANCE="balance.";
	private static final String SAVED_ROLL="roll.";
	private Activity mActivity;
	/**
	 * Each is null until the matching is...Found call checks; the answer is then kept for this
	 * provider's life.
	 */
	private Boolean accelerometerFound;
	private Boolean magneticSensorFound;
	private Boolean gyroscopeFound;
	private SensorManager sensorManager;
	private boolean running=false;

	/**
	 * Pitch and roll are in degrees and hold offset-corrected values between events; balance is an
	 * azimuth in radians from SensorManager.getOrientation and is never offset.
	 */
	private float pitch,roll,balance; 
	private float oldPitch,oldRoll,oldBalance; 
	/**
	 * Only index 0 is used as an offset; the other slots are only zeroed.
	 */
	private final float calibratedPitch[]=new float[5], calibratedRoll[]=new float[5], calibratedBalance[]=new float[5];
	private boolean calibrating = false;
	/**
	 * Stays null until the first accelerometer event, so events from other sensors that arrive
	 * earlier report a null pose.
	 */
	private Orientation orientation;
	private Sensor sensor;
	private OrientationListener listener;
	/**
	 * Read once at construction; later screen rotations are not seen by this provider.
	 */
	private int displayOrientation;

	private OrientationProvider(Activity activity){ 
		this.mActivity = activity;
		displayOrientation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
	}
	/**
	 * One provider at a time, made anew for each new activity so that it follows that activity's
	 * display rotation and preferences.
	 */
	public static OrientationProvider getInstance(Activity activity) { 
		if (provider == null || provider.mActivity != activity) { 
			provider = new OrientationProvider(activity);
		}
		return provider;
	}  
	public boolean isListening(){
		return running;
	}
	public void stopListening() {   
		// Cleared first so isListening turns false even if unregisterListener throws, as any
		// exception is swallowed.
		running = false;        
		try{
			if (sensorManager != null) {
				sensorManager.unregisterListener(this); 
			}	 
		}catch(Exception e){ 
		}
	}   

	public boolean isAccelerometerFound() {
		// Also sets sensorManager as a side effect, which stopListening then uses.
		if(accelerometerFound==null){
			if(mActivity!=null){
				sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> l = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);  
				accelerometerFound= ((l == null || l.size() <= 0) ? false: true);
			}else{
				accelerometerFound=false;
			}
		}
		return accelerometerFound;
	}
	public boolean isMagneticSensorFound() {
		if(magneticSensorFound==null){
			if(mActivity!=null){
				sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> l = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);  
				magneticSensorFound= ((l == null || l.size() <= 0) ? false: true);
			}else{
				magneticSensorFound=false;
			}
		}
		return magneticSensorFound;
	} 
	public boolean isGyroscopeFound() {
		if(gyroscopeFound==null){
			if(mActivity!=null){
				sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> l = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);  
				gyroscopeFound= ((l == null || l.size() <= 0) ? false: true);
			}else{
				gyroscopeFound=false;
			}
		}
		return gyroscopeFound;
	} 

	/**
	 * Offsets come from preferences, 0 when none were saved. Only the accelerometer's registration
	 * result feeds running, so a device with no accelerometer still counts as running, and
	 * magnetometer or gyroscope registration failures are ignored.
	 */
	public void startListening(OrientationListener listener) {       
		
		Activity activity=this.mActivity;
		calibrating = false;
		Arrays.fill(calibratedPitch, 0.0f);
		Arrays.fill(calibratedRoll, 0.0f);
		Arrays.fill(calibratedBalance, 0.0f);
		SharedPreferences preferences = activity.getPreferences(activity.MODE_PRIVATE);
		calibratedPitch[0] = preferences.getFloat(SAVED_PITCH, 0);
		calibratedRoll[0] = preferences.getFloat(SAVED_ROLL, 0);
		calibratedBalance[0] = preferences.getFloat(SAVED_BALANCE, 0);
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Set first so the && below keeps it true only if accelerometer registration succeeds.
		running=true;
		if(isAccelerometerFound()){
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {   
				sensor =  sensors.get(0); 
				running = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI) && running;
			}
		}
		if(isMagneticSensorFound()){
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
			if (sensors.size() > 0) { 
				sensor =  sensors.get(0); 
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI); 
			}
		}
		if(isGyroscopeFound()){
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
			if (sensors.size() > 0) { 
				sensor =  sensors.get(0); 
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);   
			}
		} 
		// The listener is replaced only when running is still true. Otherwise the sensors that did
		// register are released again, so no event arrives without a listener.
		if(running){
			this.listener = listener;
		} else {
			stopListening();
		}
	} 
	/**
	 * step is the smallest nonzero change in any single angle so far, starting at a full circle;
	 * count counts changing events up to 20. Neither is ever reset.
	 */
	private float step=360;
	private float count=0;
	
	/**
	 * The listener is called for every event, including magnetometer and gyroscope events, which
	 * leave pitch and roll as they were; startListening must have stored a listener first.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Snapshot before recomputing, for change detection and step. The fields hold corrected
		// angles, so an accelerometer event, which recomputes raw ones, adds the offsets back.
		boolean accelerometerChanged=event.sensor.getType() == Sensor.TYPE_ACCELEROMETER;
		oldPitch = pitch + (accelerometerChanged ? calibratedPitch[0] : 0);
		oldRoll = roll + (accelerometerChanged ? calibratedRoll[0] : 0);
		oldBalance = balance;
		if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			listener.onRawDataGyroscope(event);
		}  
		onSensorChangedBasic(event);
		if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){  
			SensorManager.getRotationMatrix(R, I, event.values, MAG);
			// Raw pitch lies within -90..90 here, so this band means tipped past 45 degrees one
			// way. Remapping X,Z and taking 90 off re-expresses it, e.g. LOC[1] of 10 degrees
			// gives -(90-10) = -80, still in the TOP band below.
			if (pitch < -45 && pitch > -135) {
				// top side up  
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				SensorManager.getOrientation(outR, LOC);
				pitch = -(float)(90 - Math.toDegrees(LOC[1]));
				roll = -(float)Math.toDegrees(LOC[2]);
				balance = LOC[0];
			} else if (pitch > 45 && pitch < 135) {
				// bottom side up: top side up turned half a circle, so X is mirrored and pitch is
				// measured from +90, e.g. LOC[1] of 10° gives 90+10 = 100.
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Z, outR);
				SensorManager.getOrientation(outR, LOC);
				pitch = (float)(90 + Math.toDegrees(LOC[1]));
				roll = -(float)Math.toDegrees(LOC[2]);
				balance = LOC[0];
			} else if (roll > 45 && pitch < -22.5 && pitch > -45 && Math.abs(calibratedPitch[0]) > 45 ) {
				// right side up
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				// This and the following cases apply only when the saved pitch offset exceeds 45
				// degrees, i.e. calibration was taken upright; they keep the balance from
				// onSensorChangedBasic.
				SensorManager.getOrientation(outR, LOC);
				pitch = -(float)(90 - Math.toDegrees(LOC[1]));
				roll = -(float)Math.toDegrees(LOC[2]);
			} else if (roll < -45 && pitch < -22.5 && pitch > -45 && Math.abs(calibratedPitch[0]) > 45 ) {
				// left side up
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				SensorManager.getOrientation(outR, LOC);
				pitch = -(float)(90 - Math.toDegrees(LOC[1]));
				roll = -(float)Math.toDegrees(LOC[2]);
			} else if (roll > 45 && pitch > 22.5 && pitch < 45 && Math.abs(calibratedPitch[0]) > 45) {
				// right side up 
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				SensorManager.getOrientation(outR, LOC);
				pitch = -(float)(90 - Math.toDegrees(LOC[1]));
				roll = -(float)Math.toDegrees(LOC[2]);
			} else if (roll < -45 && pitch > 22.5 && pitch < 45 && Math.abs(calibratedPitch[0]) > 45 ) {
				// left side up
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				SensorManager.getOrientation(outR, LOC);
				pitch = -(float)(90 - Math.toDegrees(LOC[1]));
				roll = -(float)Math.toDegrees(LOC[2]);
			} else if (Math.abs(calibratedPitch[0]) > 45 ) {
				//back side up
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				SensorManager.getOrientation(outR, LOC);
				pitch = -(float)(90 - Math.toDegrees(LOC[1]));
				roll = -(float)Math.toDegrees(LOC[2]);
			}
		}
		// Only accelerometer events can differ here, since other sensors leave the angles
		// untouched.
		if(oldRoll!=roll || oldPitch!=pitch || oldBalance!=balance){
			if(oldPitch!=pitch) {
				// For example, pitch going from -80.5 to -80.2 lowers step to about 0.3.
				step=Math.min(step, Math.abs(pitch-oldPitch));
			}
			if(oldRoll!=roll) {
				step=Math.min(step, Math.abs(roll-oldRoll));
			}
			if(oldBalance!=balance) {
				step=Math.min(step, Math.abs(balance-oldBalance));
			} 
			count=((count<20))?count+1:count;
		}

		if (accelerometerChanged) {   
			// Uses the raw angles, before offsets. Pitch bands win over roll, e.g. pitch -60 with
			// roll 70 gives TOP; LANDING needs roll within ±45 and pitch outside both bands.
			if (pitch < -45 && pitch > -135) {
				// top side up
				orientation = Orientation.TOP;
			}
			else if (pitch > 45 && pitch < 135) {
				// bottom side up
				orientation = Orientation.BOTTOM; 
			} 
			else if (roll > 45) { 
				// right side up
				orientation = Orientation.RIGHT;
			} 
			else if (roll < -45) {
				// left side up
				orientation = Orientation.LEFT;
			}
			else {
				// landing
				orientation = Orientation.LANDING;
			}      
		}

		// Values are the raw angles of the first accelerometer event after saveCalibration. The
		// flag is cleared first, so a failed commit is not retried. On success the new offsets are
		// subtracted from this same event below, which thus reports pitch and roll of 0; after
		// saving at raw pitch 3.2, a later raw 5.0 reports 1.8.
		if (calibrating && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			calibrating = false;  
			SharedPreferences.Editor editor = mActivity.getPreferences(mActivity.MODE_PRIVATE).edit();
			editor.putFloat(SAVED_PITCH, pitch);
			editor.putFloat(SAVED_ROLL, roll);
			editor.putFloat(SAVED_BALANCE, balance);
			boolean saved = editor.commit();
			if(saved){
				calibratedPitch[0] = pitch;
				calibratedRoll[0] = roll;
			}
			listener.onCalibrationSaved(saved);
		}  
		// Done last so change tracking, classification and calibration all work on raw angles.
		if(accelerometerChanged){
			pitch -= calibratedPitch[0]; 
			roll -= calibratedRoll[0];
		}
		listener.onOrientationChanged(event, orientation, pitch, roll,balance);
	}

	private OrientationFusion orientationFusion;
	private float[] fusedOrientation=new float[3];
	private float[] acceleration=new float[4];
	private float[] magnetic=new float[3];
	private float[] rotation=new float[3];
	private float[] MAG=new float[]{1,1,1};
	/**
	 * Buffers reused by each accelerometer event; LOC receives azimuth, pitch and roll in radians.
	 */
	private final float R[] = new float[16];
	private final float I[] = new float[16];
	private final float LOC[] = new float[3];
	private final float outR[] = new float[16];

	/***********************************************************************************/
	/******   GYROSCOPIC ROTATION FILTER                                          ******/
	/***********************************************************************************/
	private void onSensorChangedGyro(SensorEvent event){
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, acceleration, 0, event.values.length);
			orientationFusion.setAcceleration(acceleration);
		}else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, magnetic, 0, event.values.length);
			orientationFusion.setMagneticField(magnetic);
		}else if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE){
			if(!isMagneticSensorFound()) orientationFusion.setMagneticField(new float[] { 1, 1, 1});
			System.arraycopy(event.values, 0, rotation, 0, event.values.length);
			fusedOrientation = orientationFusion.filter(rotation);
		}
		try{

			pitch=(float)Math.toDegrees(fusedOrientation[1]);
			roll=(float)-Math.toDegrees(fusedOrientation[2]);
			if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
				SensorManager.getRotationMatrix(R, I, event.values, orientationFusion.getMagneticField());
				SensorManager.getOrientation(R, LOC);
				balance = LOC[0];
			}
		}catch(Exception e){
		}
	}
	/**
	 * Magnetometer events only store a copy in MAG; accelerometer events rebuild R from gravity
	 * and MAG, remap it for the display rotation, and read pitch and roll in degrees. Unknown
	 * rotation values use the unrotated mapping.
	 */
	private void onSensorChangedBasic(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			MAG = event.values.clone();
		}else  if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			SensorManager.getRotationMatrix(R, I, event.values, MAG);
			switch (displayOrientation) {
			case Surface.ROTATION_0:
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR); 
				break;
			case Surface.ROTATION_90:
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);
				break;
			case Surface.ROTATION_180:
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, outR);
				break;
			case Surface.ROTATION_270:
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
				break;
			default:
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR); 
				break;
			}
			SensorManager.getOrientation(outR, LOC); 
			pitch = (float)Math.toDegrees(LOC[1]);
			roll = -(float)Math.toDegrees(LOC[2]);
			// Azimuth comes from the unremapped R, so balance ignores the display rotation.
			SensorManager.getOrientation( R, LOC);
			balance = LOC[0];
		} 
		
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Clears every key in the activity's private preferences, not just the calibration ones, and
	 * zeroes the offsets only if that commit succeeds. Errors from the clear and the fusion reset
	 * are swallowed; the listener, if set, learns whether the clear worked.
	 */
	public final void resetCalibration(){
		boolean status=false;
		try{
			status=mActivity.getPreferences(mActivity.MODE_PRIVATE).edit().clear().commit();
		}catch(Exception e){
		}
		if(status){
			Arrays.fill(calibratedPitch, 0.0f);
			Arrays.fill(calibratedRoll, 0.0f);
			Arrays.fill(calibratedBalance, 0.0f);
		}
		try{
			orientationFusion.reset();
		}catch(Exception e){
		}
		if(listener!=null) {
			listener.onCalibrationReset(status);
		}
	}
	public final void saveCalibration(){
		// The actual save happens on the next accelerometer event and is reported through
		// onCalibrationSaved.
		calibrating = true;
	}

	/**
	 * 0 until 20 changing events have been seen, then the finest single-angle step observed.
	 */
	public float getSensibility(){
		return (count>=20)?step:0;
	}
}
