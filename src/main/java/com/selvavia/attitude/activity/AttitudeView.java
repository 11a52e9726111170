/*
 * Drives a flight attitude display: orientation callbacks supply pitch, roll, balance and a
 * gyroscope z-rate, and each is passed on to SurfaceAttitude. Location fixes are converted to
 * knots and feet and corrected by the stored QNH, then sent to the surface and the Callout. Each
 * fix also asks loadWeather for a temperature, with fetches held back by time and distance.
 * refreshSettings reads preferences and the database at creation and again after every child
 * activity returns. onResume starts GPS and the orientation provider and onPause stops them, and
 * both clear GPS readings through the listener's null-location path.
 */
package com.selvavia.attitude.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anees4ever.googlemap.GPS;
import com.selvavia.attitude.R;
import com.selvavia.attitude.attitude_drawer.AttitudeListeners;
import com.selvavia.attitude.attitude_drawer.SurfaceAttitude;
import com.selvavia.attitude.callout.Callout;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.db.Table_Airstrips_Settings;
import com.selvavia.attitude.orientation.Orientation;
import com.selvavia.attitude.orientation.OrientationListener;
import com.selvavia.attitude.orientation.OrientationProvider;
import com.selvavia.attitude.utilities.weather.Lib_Common;
import com.selvavia.attitude.utilities.weather.Lib_YahooWeather;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Locale;

public class AttitudeView extends ActivityEx implements OrientationListener {

    /**
     * Handles real fixes and a null location alike; the null path, also called directly from
     * onPause and onResume, zeroes altitude and speed and clears their availability flags so no
     * stale GPS values stay on screen.
     */
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try{
                if(null == location) {
                    mAltitude=0;
                    surfaceAttitude.updateHasAltitude(false);
                    mSpeed=0;
                    surfaceAttitude.updateHasSpeed(false);
                    surfaceAttitude.onGPSChanged(mAltitude, mSpeed);
                    return;
                } else {

                    // m/s to knots
                    mSpeed = location.getSpeed() * 1.943844f;
                    // The flag comes from the fix itself, so a fix without speed still stores a
                    // number but marks the readout unavailable; for example 10 m/s becomes 10 *
                    // 1.943844 = 19.44 knots.
                    surfaceAttitude.updateHasSpeed(location.hasSpeed());

                    // metres to feet
                    mAltitude = (float) ((location.getAltitude()) / 0.3048f);
                    surfaceAttitude.updateHasAltitude(location.hasAltitude());
                    // The QNH correction runs after the raw conversion, so the flag reflects the
                    // raw fix while mAltitude, the callout and the surface all receive the
                    // corrected figure; 100 m is 328.08 ft before correction.
                    mAltitude = fixWithQNH(mAltitude);

                    //Callouts
                    LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

                    // The callout gets the position and altitude through its first-value setters
                    // as well as the latest ones; altitude and speed are truncated to whole
                    // numbers here, so 19.44 knots becomes 19.
                    mCallout.setFirstLocationIf(currentLocation).setFirstAltitudeIf((int) mAltitude)

                            .setLatestLocation(currentLocation)
                            .setAltitude((int) mAltitude)
                            .setSpeed((int) mSpeed)
                    ;

                    surfaceAttitude.onGPSChanged(mAltitude, mSpeed);
                    // Called on every fix; loadWeather itself decides whether a network fetch is
                    // due.
                    loadWeather(location);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Created by initGPS only when GPS.allowed returns true; otherwise it stays null and the
     * lifecycle calls on it fall into their catch blocks.
     */
    private GPS mGPS;

    /**
     * Last orientation values passed to the surface; onOrientationChanged compares new readings
     * against these, not against the previous raw sample.
     */
    float mRoll = 0;
    float mPitch = 0;
    float mBalance = 0;
    Orientation mOrientation;
    float mSpeed;
    float mAltitude = 0;
    String mAltitudeUnit = "ft";
    float mTemperature = 0;
    boolean mHasTemperature = false;
    String mTemperatureUnit = "\u00b0C";
    /**
     * Set both when a fetch starts and when a reply arrives; together with mLastTemperatureAt it
     * decides whether loadWeather fetches again.
     */
    long mLastTemperatureOn = 0;
    Location mLastTemperatureAt;
    String mSpeedUnit ="Kts";
    TextView tvInfo;
    SeekBar sbSpeed, sbAltitude;
    Callout mCallout;

    /**
     * Weather callback. Fahrenheit readings are converted, so 50 °F gives (50 - 32) * 5/9 = 10 °C;
     * any other unit string is stored unchanged.
     */
    private final Lib_Common.AsyncResponse mAsyncResponse = new Lib_Common.AsyncResponse() {
        @Override
        public void processFinish(String temp, Double temperature, String temperatureUnit, String condition, String windSpeed, String windDir) {
            if("F".equalsIgnoreCase(temperatureUnit)) temperature = (temperature-32) * (5f / 9f);
            mTemperature = temperature.floatValue();
            // Restarts the 15-minute window from the reply time rather than the request time.
            mLastTemperatureOn = System.currentTimeMillis();

            surfaceAttitude.onTemperatureChanged(mTemperature);
            // Any reading counts, freezing ones included.
            mHasTemperature = true;
            surfaceAttitude.updateHasTemperature(mHasTemperature);
        }
    };

    SurfaceAttitude surfaceAttitude;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.activity_attitude_view, false);
        setMenu(R.menu.menu_attitude);

        // bContinueApp comes from the base class; when it is false nothing below runs, so the
        // views, sensor flags and GPS are left unset.
        if(!bContinueApp) return;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        sbSpeed = (SeekBar) findViewById(R.id.sbSpeed);
        sbAltitude = (SeekBar) findViewById(R.id.sbAltitude);
        tvInfo.setVisibility(View.GONE);
        sbSpeed.setVisibility(View.GONE);
        sbAltitude.setVisibility(View.GONE);

        // Tapping QNH on the surface opens the entry screen seeded with the stored value.
        surfaceAttitude = (SurfaceAttitude) findViewById(R.id.level);
        surfaceAttitude.setListener(new AttitudeListeners() {
            @Override
            public void onQNHClick() {
                readAndUpdateQNH(-1, 0);
            }
        });

        // Each readout's availability follows sensor presence: accelerometer for pitch and roll,
        // magnetic field for balance, gyroscope for the skip indicator. Speed, altitude and
        // temperature start unavailable until data arrives.
        SensorManager sManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        surfaceAttitude.updateHasPitchRoll(sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
        surfaceAttitude.updateHasBalance(sManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);
        surfaceAttitude.updateHasSkip(sManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null);
        surfaceAttitude.updateHasSpeed(false);
        surfaceAttitude.updateHasAltitude(false);
        surfaceAttitude.updateHasTemperature(false);

        // GPS is created here without listening; onResume starts listening, and
        // onRequestPermissionsResult builds a new GPS that listens at once.
        initGPS(false);
        refreshSettings();
    }

    /**
     * Opens QNHEntry with request code 503, which onActivityResult matches. Passing -1 substitutes
     * the stored QNH.
     */
    private void readAndUpdateQNH(float qnhValue, float altScreenReading) {
        try{
            // -1 means read the stored QNH. If none was ever saved, the standard 1013 is passed
            // on.
            if(qnhValue == -1) {
                SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(mContext);
                qnhValue = prefManager.getFloat(Preferences.KEY_CURRENT_QNH_VALUE, Preferences.QNH_GLOBAL_CONSTANT);
            }
            Intent intent = new Intent(this, QNHEntry.class);
            intent.putExtra("QNH", qnhValue);
            startActivityForResult(intent, 503);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void enableSpeedAltTrainer() {
        tvInfo.setVisibility(View.VISIBLE);

        sbSpeed.setVisibility(View.VISIBLE);
        sbAltitude.setVisibility(View.VISIBLE);
        sbSpeed.setMax(150);
        sbSpeed.setProgress(30);

        sbAltitude.setMax(1000);
        sbAltitude.setProgress(0);

        SeekBar.OnSeekBarChangeListener seekBarOnChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAltitude = sbAltitude.getProgress();
                surfaceAttitude.updateHasAltitude(true);

                mSpeed = sbSpeed.getProgress();
                surfaceAttitude.updateHasSpeed(true);

                Table_Airstrips_Settings airstripsSettings = Table_Airstrips_Settings.get(DB,Table_Airstrips_Settings.getDefault(DB));
                mCallout.setLatestLocation(new LatLng(airstripsSettings.getFieldAirstripLat(), airstripsSettings.getFieldAirstripLon()));

                tvInfo.setText("Speed: "+mSpeed+", Altitude: "+mAltitude);

                mCallout.setFirstLocationIf(new LatLng(0, 0)).setFirstAltitudeIf((int) mAltitude)
                        .setAltitude((int) mAltitude)
                        .setSpeed((int) mSpeed);

                surfaceAttitude.onGPSChanged(mAltitude, mSpeed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        sbSpeed.setOnSeekBarChangeListener(seekBarOnChange);
        sbAltitude.setOnSeekBarChangeListener(seekBarOnChange);

        tvInfo.setText("Speed: "+mSpeed+", Altitude: "+mAltitude);
    }

    /**
     * Re-reads preferences and the database and pushes the results to the surface and the callout;
     * called from onCreate and after every child activity result.
     */
    private void refreshSettings() {
        try {
            SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // The refresh rate is stored as a string; a value that does not parse throws, and the
            // catch below then skips everything after it, including the callout, the title and the
            // QNH.
            int recheck = Integer.parseInt(prefManager.getString(Preferences.KEY_REFRESH_RATE, "300"));
            surfaceAttitude.setFrameRate(recheck);

            int aircraftID = Table_Aircraft_Settings.getDefault(DB);
            int field = Table_Airstrips_Settings.getDefault(DB);
            // The callout being replaced releases its player first.
            if (mCallout != null) mCallout.stop();
            // The callout is rebuilt from the default aircraft and airstrip IDs on every refresh.
            mCallout = new Callout(mContext, aircraftID, field);

            StringBuilder sPlane = new StringBuilder();

            Table_Aircraft_Settings mAircraft = Table_Aircraft_Settings.get(DB, aircraftID);
            Table_Airstrips_Settings mField = Table_Airstrips_Settings.get(DB, field);

            // Called even when no aircraft row is found, so it can receive null.
            surfaceAttitude.updateSpeedSettings(mAircraft);
            if (null != mAircraft) {
                sPlane.append(mAircraft.getFieldAeroplaneName());
            }
            // With both rows present the title HTML is the aircraft name, a line break, then a
            // small italic "to" and the airstrip name; with only the airstrip there is no break;
            // with neither the title is empty.
            if(null != mField) {
                if(mAircraft != null)sPlane.append("<br/>");
                sPlane.append("<small>");
                sPlane.append("<em>to</em> ");
                sPlane.append(mField.getFieldAirstripName());
                sPlane.append("</small>");
            }

            setTitle(Html.fromHtml(sPlane.toString()));


            TextView tvSubLine = (TextView) findViewById(R.id.tvSubLine);
            if(null != tvSubLine) {
                tvSubLine.setVisibility(View.VISIBLE);
                tvSubLine.setText(Html.fromHtml(sPlane.toString()));
            }


            // In onActivityResult this runs after the QNH returned by the entry screen was pushed,
            // so the stored value is the one left on the surface.
            float qnh = prefManager.getFloat(Preferences.KEY_CURRENT_QNH_VALUE, Preferences.QNH_GLOBAL_CONSTANT);
            surfaceAttitude.onQNHChanged(qnh);
        } catch (Exception e) {
        }
    }

    /**
     * bListen only controls whether updates start now; the listener and the minimum time and
     * distance are set the same way either way.
     */
    private void initGPS(boolean bListen) {
        try {
            if (GPS.allowed(this, true)) {
                mGPS = new GPS(this);
                mGPS.setMinimumTime(100).setMinimumDistance(0).setListener(mListener);
                if(bListen) mGPS.listen();
            }
        } catch (Exception e) {
        }
    }

    // Roughly 27 ft of altitude per hPa away from the standard 1013 hPa
    private float fixWithQNH(float altitude) {
        try{
            SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Here an unset QNH reads as 0 and leaves the altitude untouched, unlike
            // readAndUpdateQNH, which falls back to QNH_GLOBAL_CONSTANT. A stored QNH 10 hPa above
            // the constant subtracts 10 * QNH_GLOBAL_MULTIPLIER feet, and one 10 below adds it.
            float qnh = prefManager.getFloat(Preferences.KEY_CURRENT_QNH_VALUE, 0);
            if(qnh > 0) {
                float diff=qnh-Preferences.QNH_GLOBAL_CONSTANT;
                altitude = altitude - (diff * Preferences.QNH_GLOBAL_MULTIPLIER);
            }
        }catch (Exception e) {
        }
        return altitude;
    }

    private void loadWeather(Location currentLocation) {
        try{
            // A fetch starts when no temperature is held, when 15 minutes (900000 ms)
            // have passed, or when the device is more than 1500 m from the last fetch point.
            if(!mHasTemperature
                    || (System.currentTimeMillis() - mLastTemperatureOn) > 900000L
                    || (mLastTemperatureAt != null && (mLastTemperatureAt.distanceTo(currentLocation) > 1500f))
                    ) {
                // Time and point are recorded before the reply, so later fixes inside the window
                // start no extra fetch; until a reply sets mHasTemperature, the first condition
                // holds and each fix requests again.
                mLastTemperatureOn = System.currentTimeMillis();
                mLastTemperatureAt = currentLocation;
                Lib_YahooWeather.loadWeather(currentLocation.getLatitude(), currentLocation.getLongitude(), mAsyncResponse);
            }

            // The surface is refreshed from the held value on every fix; with no reading yet it
            // shows 0, marked unavailable.
            if(mHasTemperature) {
                surfaceAttitude.onTemperatureChanged(mTemperature);
                surfaceAttitude.updateHasTemperature(true);
            } else {
                surfaceAttitude.onTemperatureChanged(0);
                surfaceAttitude.updateHasTemperature(false);
            }
        } catch(Exception e) {
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try{
            // Hides the data-sharing item each time the menu is prepared.
            menu.findItem(R.id.action_send_data).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_update:
                // Opens the download page in whatever app handles the view intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/downloads/attitude.apk")));
                return true;
            case R.id.action_preferences:
                Intent preferencesActivity = new Intent(this, Preferences.class);
                // Request code 100 has no branch of its own in onActivityResult; returning from
                // preferences only triggers refreshSettings.
                startActivityForResult(preferencesActivity, 100);
                return true;
            case R.id.action_send_data:
                try{
                    StringBuilder sb = new StringBuilder();
                    SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    int count = prefManager.getInt("QNH_UPDATE_COUNT", 0);
                    if(count == 0) {
                        Toast.makeText(mContext, "Nothing to share", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    Calendar calendar = Calendar.getInstance();
                    for(int i=1; i<=count; i++) {
                        long tim = prefManager.getLong("QNH_TIME_" + i, 0);
                        calendar.setTimeInMillis(tim);
                        float qnh = prefManager.getFloat("QNH_" + i, 0);
                        float altR = prefManager.getFloat("QNH_ALT_" + i, 0);
                        float gpsR = prefManager.getFloat("QNH_GPS_ALT_" + i, 0);

                        sb.append("QNH: ");
                        sb.append(String.valueOf(qnh));
                        sb.append(", Alt.Rdng: ");
                        sb.append(String.valueOf(altR));
                        sb.append(", GPS Alt: ");
                        sb.append(String.valueOf(gpsR));
                        sb.append(", Time: ");
                        sb.append(String.valueOf(calendar.get(Calendar.YEAR)));
                        sb.append("-");
                        sb.append(String.format(Locale.getDefault(),"%02d", (calendar.get(Calendar.MONTH)+1)));
                        sb.append("-");
                        sb.append(String.format(Locale.getDefault(),"%02d", calendar.get(Calendar.DAY_OF_MONTH)));
                        sb.append(" ");
                        sb.append(String.format(Locale.getDefault(),"%02d", calendar.get(Calendar.HOUR_OF_DAY)));
                        sb.append(":");
                        sb.append(String.format(Locale.getDefault(),"%02d", calendar.get(Calendar.MINUTE)));
                        sb.append(":");
                        sb.append(String.format(Locale.getDefault(),"%02d", calendar.get(Calendar.SECOND)));
                        sb.append("\n");
                    }

                    ShareCompat.IntentBuilder
                            .from(this)
                            .setText(sb.toString())
                            .setType("text/plain")
                            .setChooserTitle("Send Reading via")
                            .startChooser();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            // Calibrate resets and then saves through the provider; toastCalibration lets
            // onCalibrationSaved or onCalibrationReset show one toast for this request. Clearing
            // correctionIgnored lets the next orientation sample reach the surface even if it
            // barely changed.
            case R.id.action_calibrate:
                mProvider.resetCalibration();
                toastCalibration  = true;
                mProvider.saveCalibration();
                correctionIgnored = false;
                return true;
            case R.id.action_reset:
                // Reset reverts calibration without saving.
                toastCalibration = true;
                mProvider.resetCalibration();
                correctionIgnored  = false;
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any permission result, granted or not, builds a new GPS that listens at once if
        // GPS.allowed now passes.
        initGPS(true);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 503 is the QNH entry request from readAndUpdateQNH; a cancelled entry or a missing
        // intent leaves the surface to the refresh below.
        if(requestCode == 503 && resultCode == Activity.RESULT_OK) {
            if(null != intent) {
                float qnhValue = intent.getFloatExtra("QNH", Preferences.QNH_GLOBAL_CONSTANT);
                surfaceAttitude.onQNHChanged(qnhValue);
            }

        }

        refreshSettings();
    }

    @Override
    protected void onPause() {
        try {
            // GPS stops first, then the readings are cleared through the null path so the paused
            // screen shows no old speed or altitude.
            mGPS.stop();
        } catch(Exception e) {
        }

        mListener.onLocationChanged((Location) null);

        // Stops orientation updates while paused; onResume fetches the provider again.
        if (mProvider.isListening()) {
            mProvider.stopListening();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Readings are cleared before listening resumes, so only fresh fixes appear after resume.
        mListener.onLocationChanged((Location) null);

        try {
            mGPS.listen();
        } catch(Exception e) {
        }

        // The provider is fetched again on each resume and this activity is registered as its
        // listener; without an accelerometer only a toast appears and no orientation updates
        // arrive.
        mProvider = OrientationProvider.getInstance(this);
        if (mProvider.isAccelerometerFound()) {
            mProvider.startListening(this);
        } else {
            Toast.makeText(this, "not_supported", Toast.LENGTH_LONG).show();
        }



    }

    /**
     * Skip-indicator state: the held peak z-axis rate, its sign, and when the peak was last
     * replaced.
     */
    float sLinearAccelerationValue=0;
    boolean sLinearAccelerationValueNegative = false;
    long timeWhenSkip = 0;
    float[] sLinearAcceleration;

    @Override
    public void onRawDataGyroscope(SensorEvent event) {
        sLinearAcceleration = event.values.clone();

        // Keep the peak z-axis rate (or a sign change above 1) and drop it after 3 seconds without a new peak
        if(Math.abs(sLinearAcceleration[2])>sLinearAccelerationValue ||
                (Math.abs(sLinearAcceleration[2])>1 && sLinearAccelerationValueNegative != (sLinearAcceleration[2] < 0))) {
            timeWhenSkip=System.currentTimeMillis();
            sLinearAccelerationValue = Math.abs(sLinearAcceleration[2]);
            sLinearAccelerationValueNegative = (sLinearAcceleration[2] < 0);
        } else if (System.currentTimeMillis() - timeWhenSkip > 3000) {
            sLinearAccelerationValue = 0;
            sLinearAccelerationValueNegative = false;
        }

        // Example: a peak of -2.5 followed by 1.2 becomes +1.2 because the sign flipped above 1; a
        // later 0.8 leaves +1.2 held for up to 3 s, after which it drops to 0. Peaks below 1 are
        // never shown.
        if(sLinearAccelerationValue < 1) {
            sLinearAccelerationValue = 0;
            sLinearAccelerationValueNegative = false;
        }

        // The sign is applied to the held magnitude, so the surface receives values such as -2.5
        // or +1.2.
        surfaceAttitude.onSkipChanged((sLinearAccelerationValueNegative?-1:1) * sLinearAccelerationValue);

    }
    /**
     * True once a small change has been passed through; cleared by any larger change and by the
     * calibrate and reset menu items.
     */
    private boolean correctionIgnored = false;
    @Override
    public void onOrientationChanged(SensorEvent event, Orientation orientation, float pitch, float roll, float balance) {

        mOrientation = orientation;
        // balance arrives in radians; after conversion to degrees, normalizeDegree maps negative
        // values upward.
        balance = (float) Math.toDegrees(balance);
        balance = normalizeDegree(balance);

        // Small changes are passed through once, then ignored until a larger change arrives
        if (Math.abs(mRoll - roll) > 0.9f || Math.abs(mPitch - pitch) > 0.9f) {
            // Because mRoll and mPitch change only when a sample is passed on, slow drift adds up:
            // after one small step is shown, steps of 0.3° are dropped until the total since the
            // last drawn value exceeds 0.9°.
            correctionIgnored = false;
        } else {
            if (correctionIgnored) return;
            correctionIgnored = true;
        }

        mRoll = roll;
        mPitch = pitch;
        mBalance = balance;

        surfaceAttitude.onOrientationChanged(mOrientation, mPitch, mRoll, mBalance);
    }

    /**
     * Values in 0..180 pass unchanged; anything else has 360 added, so -90 becomes 270 and -0.5
     * becomes 359.5.
     */
    private float normalizeDegree(float value){
        if(value >= 0.0f && value <= 180.0f){
            return value;
        }else{
            return  180 + (180 + value);
        }
    }

    @Override
    public void onCalibrationSaved(boolean saveCalibration) {
        // Shows a toast only for calibrations started from the menu, then clears the flag so later
        // provider callbacks stay silent.
        if (toastCalibration)
            Toast.makeText(this, saveCalibration ? R.string.calibrate_saved : R.string.calibrate_failed, Toast.LENGTH_SHORT).show();
        toastCalibration = false;
    }

    @Override
    public void onCalibrationReset(boolean calibrationRestored) {
        // Same flag rule as onCalibrationSaved: one toast per menu request, then silence.
        if (toastCalibration)
            Toast.makeText(this, R.string.calibrate_restored, Toast.LENGTH_SHORT).show();
        toastCalibration = false;
    }

    @Override
    public void testListen(float cPitch, float cRoll, float cRollTrig, float pPitch, float pRoll, float pRollTrig, String trig) {
        try {
            // Writes the provider's debug values into tvInfo and shows it; if formatting or the
            // view fails, tvInfo is hidden instead.
            tvInfo.setText("PreValues: " + String.format("%.1f", cPitch) + ", " + String.format("%.1f", pPitch) +"\n");
            tvInfo.append("PostValues: " + String.format("%.1f", cRoll) + ", " + String.format("%.1f", pRoll) + " ="+trig+"\n");
            tvInfo.append("Correction: " + String.format("%.1f", cRollTrig) + ", " + String.format("%.1f", pRollTrig) +"\n");
            tvInfo.setVisibility(View.VISIBLE);
        }catch(Exception e) {
            tvInfo.setVisibility(View.GONE);
        }
    }
    private boolean toastCalibration= false;

    private OrientationProvider mProvider;
}
