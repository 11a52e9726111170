/*
 * Drives an attitude display on an Android surface. It keeps target roll, pitch, balance, skip,
 * speed and altitude values set by the on...Changed callbacks, eases the displayed values toward
 * them on each frame, passes them to a SurfaceAttitudeDrawer and paints it onto the locked canvas.
 * Frames are scheduled by posting this Runnable on the Handler: with animations on, frames repeat
 * every 16 ms while not paused, and in simple rendering each incoming value posts one redraw. The
 * repeating loop cannot start until the first setSurfaceSize call has read the smoothing
 * coefficient and marked the painter initialized. After that, pause starts or stops the loop, and
 * the SurfaceHolder serves as the lock around drawing and initialization.
 */
package com.selvavia.attitude.attitude_drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.orientation.Orientation;
import com.selvavia.attitude.utilities.SmoothAnimation;

public class SurfaceAttitudePainter implements Runnable {
	
	private static final double MAX_SINUS = Math.sin(Math.PI/4.0);
	
	private int width; 
	private int height;

	/** Height of the canvas */
    private int canvasHeight;
    /** Width of the canvas */
    private int canvasWidth;
    
    private SurfaceAttitudeDrawer surfaceAttitudeDrawer;
    
    private long mFrameRate;

    /** Time of last update */
    private long currentTime;
    private long lastTime = 0;
    private double timeDiff;
    
    private boolean wait;
    private final SurfaceHolder surfaceHolder;
	private final Handler handler;
	
	// target and currently displayed values ---------------------------------
	private float mRoll = 0;
	/**
	 * Each mLast* field is the value currently shown, trailing its m* target; in simple rendering
	 * it is copied from the target on every frame.
	 */
	private float mLastRoll = 0;
	private float mPitch = 0;
	private float mLastPitch = 0;
	private float mBalance = 0;
	private float mLastBalance = 0;
	private float mSkip = 0;
	private float mLastSkip = 0;
	//GPS
	private float mSpeed = 0;
	private float mLastSpeed = 0;
	private float mAltitude = 0;
	private float mLastAltitude = 0;
	
	// ---------------------------------
	private SmoothAnimation smoothAnimation;
	/**
	 * Divisor for each frame's easing step, read once in setOrientation; in animated mode, run is
	 * only scheduled once it has been set.
	 */
	private double smoothAnimationValue;
	private Orientation orientation = Orientation.TOP;
	
	// ---------------------------------
	private boolean isSimpleRendering = false; 
	
	public SurfaceAttitudePainter(SurfaceHolder mSurfaceHolder, Context mContext, Handler mHandler, 
			int width, int height, SmoothAnimation smoothAnimation, int frameRate, boolean disableAnimations,
			boolean onPitchRollValue, boolean onBalanceValue, boolean onSkipValue,
			boolean onSpeedValue, boolean onAltitudeValue, boolean onTemperatureValue,
			Table_Aircraft_Settings mSpeedSettings, float qnhValue) {
		surfaceHolder = mSurfaceHolder;
		
		// simple rendering support
		isSimpleRendering = disableAnimations;
		handler = mHandler;

		mFrameRate = frameRate;

		this.smoothAnimation = smoothAnimation;
		this.orientation = Orientation.TOP;
		// wait starts true and initialized starts false, so pause(false) cannot start the loop
		// before the first setSurfaceSize call.
		this.wait = true; this.initialized = false;

		surfaceAttitudeDrawer = new SurfaceAttitudeDrawer(mContext, width, height);

		surfaceAttitudeDrawer.updateHasPitchRoll(onPitchRollValue);
		surfaceAttitudeDrawer.updateHasBalance(onBalanceValue);
		surfaceAttitudeDrawer.updateHasSkip(onSkipValue);
		surfaceAttitudeDrawer.updateHasSpeed(onSpeedValue);
		surfaceAttitudeDrawer.updateHasAltitude(onAltitudeValue);
		surfaceAttitudeDrawer.updateHasTemperature(onTemperatureValue);

		surfaceAttitudeDrawer.updateSpeedSettings(mSpeedSettings);
		surfaceAttitudeDrawer.updateQNH(qnhValue);
	}
	
	public void clean() {
		synchronized (surfaceHolder) {
		}
	}
	
	public void run() {
		// Values are eased before drawing so each frame shows the newest step.
		updatePhysics();

		Canvas c = null;
        try {
            // lockCanvas returns null when the surface is not available; that frame is skipped,
            // but the rescheduling below still runs.
            c = surfaceHolder.lockCanvas(null);
            if (c != null) {
                synchronized (surfaceHolder) {
                	doDraw(c);
                }
            }
        } finally {
            // Posting in finally releases the canvas even if drawing throws.
            if (c != null) surfaceHolder.unlockCanvasAndPost(c);
        }

		// Drops any pending copy of this Runnable, such as one posted by pause or an update
		// callback, so only one frame stays queued.
		handler.removeCallbacks(this);
		// Only the animated mode reschedules itself; simple-rendering frames come only from
		// explicit posts.
		if (wait == false && isSimpleRendering == false) {
			handler.postDelayed(this, isSimpleRendering ? mFrameRate : 16);
		}
	}

	public void pause(boolean toPause) {
		// pause(false) is ignored until initialization has run, and pause(true) stops the loop at
		// the end of the current frame.
		wait = (initialized == false || toPause == true);
		if (wait == false) {
			handler.postDelayed(this, isSimpleRendering ? mFrameRate : 16);
		}
	}

	public void setSurfaceSize(int width, int height) {
		canvasWidth = width;
		canvasHeight = height;

		surfaceAttitudeDrawer.onSizeChanged(canvasWidth, canvasHeight);
		// Passing the current orientation triggers the one-time initialization on the first size
		// change and does nothing afterwards.
		setOrientation(orientation);
	}

	public void setFrameRate(int mFrameRate) {
		this.mFrameRate = mFrameRate;
	}
	
	// physics ---------------------------------------------------------

	// Update surfaceAttitudeDrawer
	private void updatePhysics() {
		currentTime = System.currentTimeMillis();
		
		// disable internal animations when necessary
		if(isSimpleRendering) {
			mLastPitch = mPitch;
			mLastRoll = mRoll;
			mLastBalance = mBalance;

			mLastAltitude = mAltitude;
			mLastSpeed = mSpeed;
			mLastSkip = mSkip;
		} else {
			//animation values
			final float animationStartThreshold = 0.1f;

			// large jumps are applied at once instead of animated
			float deltaPitch = mPitch - mLastPitch;
			// Jumps larger than 100 degrees snap at once instead of sweeping; for example, roll
			// going from 170 to -170 gives a delta of -340 and is applied in one frame.
			if(Math.abs(deltaPitch) > (90 + 10)) {
				mLastPitch = mPitch; deltaPitch = 0;
			}

			float deltaRoll = mRoll - mLastRoll;
			if(Math.abs(deltaRoll) > (90 + 10)) {
				mLastRoll = mRoll; deltaRoll = 0;
			}

			float deltaBalance = mBalance - mLastBalance;
			if(Math.abs(deltaBalance) > (90 + 10)) {
				mLastBalance = mBalance; deltaBalance = 0;
			}

			float deltaAltitude = mAltitude - mLastAltitude;
			// Altitude snaps when the gap exceeds 500; speed and skip are always eased.
			if(Math.abs(deltaAltitude) > 500) {
				mLastAltitude = mAltitude; deltaAltitude = 0;
			}

			float deltaSpeed = mSpeed - mLastSpeed;

			float deltaSkip = mSkip - mLastSkip;

			// perform animation of each one of these (roll, pitch, balance)
			mLastPitch += deltaPitch / ((Math.abs(deltaPitch) > animationStartThreshold)
					? smoothAnimationValue : 1.0f);

			// Roll divides by half the coefficient, so it moves twice as fast: with a coefficient
			// of 4, a 10-degree gap closes by 5 in one frame.
			mLastRoll += deltaRoll / ((Math.abs(deltaRoll) > animationStartThreshold)
					? (smoothAnimationValue / 2.0f) : 1.0f);

			mLastBalance += deltaBalance / ((Math.abs(deltaBalance) > animationStartThreshold)
					? smoothAnimationValue : 1.0f);

			mLastAltitude += deltaAltitude / ((Math.abs(deltaAltitude) > animationStartThreshold)
					? smoothAnimationValue : 1.0f);

			mLastSpeed += deltaSpeed / ((Math.abs(deltaSpeed) > animationStartThreshold)
					? smoothAnimationValue : 1.0f);

			mLastSkip += deltaSkip / ((Math.abs(deltaSkip) > animationStartThreshold)
					? smoothAnimationValue : 1.0f);
		}

		surfaceAttitudeDrawer.updateRotation(mLastRoll, mLastPitch, mLastBalance);

		surfaceAttitudeDrawer.updateActualRotation(mLastRoll, mLastPitch, mLastBalance);

		surfaceAttitudeDrawer.updateSkip(mLastSkip);

		surfaceAttitudeDrawer.updateGPS(mLastAltitude, mLastSpeed);

		lastTime = System.currentTimeMillis();
	}

	// rendering -------------------------------------------------------
	private void doDraw(Canvas canvas) {
		canvas.save();
		canvas.drawColor(Color.TRANSPARENT);
		surfaceAttitudeDrawer.onDraw(canvas);
		canvas.restore();
	}
	// first call reads the smoothing coefficient and starts rendering
	private boolean initialized = false;
	/**
	 * Only the first call has any effect. It stores the orientation, reads the coefficient, sets
	 * initialized and starts the loop with pause(false). The check is repeated inside the lock so
	 * that two concurrent callers cannot both initialize.
	 */
	private void setOrientation(Orientation newOrientation) {
		if (initialized == false) {
			synchronized (surfaceHolder) {
				orientation = newOrientation;
				if (initialized == false) {
					this.smoothAnimationValue = smoothAnimation.getCoeff();
					initialized = true;
					pause(false);
				}
			}
		}
	}

	public SurfaceAttitudeDrawer getDrawer() {
		return this.surfaceAttitudeDrawer;
	}
	public void onOrientationChanged(Orientation newOrientation, float pitch, float roll, float balance) {

		// orientation changed? fix refreshes from it
		if (orientation.equals(newOrientation) == false) {
			setOrientation(newOrientation);
		}
		
		// Attitude updates are dropped while paused or before initialization.
		if(wait == false) {
			mRoll = roll; mPitch = pitch; mBalance = balance;

			lastTime = System.currentTimeMillis();
			// The raw value goes to the drawer at once as the actual rotation; the displayed
			// rotation follows through the easing in updatePhysics.
			surfaceAttitudeDrawer.updateActualRotation(roll, pitch, balance);

			// force update for pause / resume
			if(isSimpleRendering) {
				handler.post(this);
			}
		}
	}

	public void onSkipChanged(float change) {
		// Unlike attitude updates, skip and GPS values are stored even while paused.
		mSkip = change;

		// force update for pause / resume
		if(isSimpleRendering) {
			handler.post(this);
		}
	}

	/* GPS */
	public void onGPSChanged(float altitude, float speed){
		mAltitude = altitude;
		mSpeed = speed;
		// force update for pause / resume
		if(isSimpleRendering) {
			handler.post(this);
		}
	}

	public void onTemperatureChanged(float temperature){
		surfaceAttitudeDrawer.updateTemperature(temperature);
	}

	public void onQNHChanged(float qnhValue){
		surfaceAttitudeDrawer.updateQNH(qnhValue);
	}

	public void onTouch(int x, int y, AttitudeListeners attitudeSetting) {
		// touch inside the QNH area
		if(surfaceAttitudeDrawer != null){
			// Only a touch inside the QNH rectangle reaches the listener.
			if(surfaceAttitudeDrawer.getQNHRect().contains(x,y) && attitudeSetting != null){
				attitudeSetting.onQNHClick();
			}
		}
	}
}
