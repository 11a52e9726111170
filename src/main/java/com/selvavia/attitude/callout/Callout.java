/*
 * Plays recorded voice callouts from the app's assets during takeoff and landing, driven by speed,
 * altitude and location readings passed through the chained setters. The constructor loads the
 * airstrip and aircraft settings from the database into two maps and two single items: takeoff
 * items keyed by speed, landing items keyed by altitude, plus one ROTATE and one POWER item. Each
 * setSpeed, setAltitude or setLatestLocation call runs invalidate, which finds the configured
 * value crossed between the previous and current reading and hands the matching item to play. play
 * suppresses repeats, marks takeoff complete when the last loaded takeoff item plays, and loads
 * the asset into one shared MediaPlayer whose onPrepared callback starts playback. Landing heights
 * are offsets from the first altitude, so setFirstAltitudeIf should be called before landing
 * readings arrive.
 */
package com.selvavia.attitude.callout;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.anees4ever.googlemap.GPS;
import com.selvavia.attitude.db.DatabaseHandler;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.db.Table_Aircraft_Settings_Callouts;
import com.selvavia.attitude.db.Table_Airstrips_Settings;
import com.selvavia.attitude.db.Table_Callout_Items;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Callout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
    /**
     * Heights above the first recorded altitude, scanned from the highest down; the first one
     * crossed is the one used.
     */
    public static final int[] ALTITUDE_LIST = new int[]{500,400,300,200,100,70,60,50,40,30,20,10,5};
    /**
     * Distance limit compared with the GPS.distanceBetween result in isNearToDestination.
     */
    public static final long MAX_AIRSTRIP_COVERAGE = 3000;
    /**
     * Time in milliseconds during which the same item is not replayed.
     */
    public static final long MAX_PLAY_DELAY = 5000; //5 seconds
    
    /**
     * One playable callout; its ID is what play uses to detect repeats.
     */
    public static class PlayItem{
        int ID = 0;
        String mType = "";
        String mFile = "";
        int mSpeed = 0;
        int mAltitude = 0;
        boolean mEnabled = false;

        PlayItem(int ID, String mType, String mFile, int mSpeed, int mAltitude, boolean enabled) {
            this.ID = ID;
            this.mType = mType;
            this.mFile = mFile;
            this.mSpeed = mSpeed;
            this.mAltitude = mAltitude;
            this.mEnabled = enabled;
        }
        
        PlayItem(Table_Callout_Items item){
            this.ID = item.getID();
            this.mType = item.getFieldCalloutType();
            this.mFile = item.getFieldCalloutFile();
            this.mSpeed = item.getFieldCalloutSpeed();
            this.mAltitude = item.getFieldCalloutAltitude();
            this.mEnabled = true;
        }
        
        /**
         * Builds the asset path from a subfolder chosen by type; any other type uses the file name
         * as it is.
         */
        public String fileName(){
            switch (mType){
                case "TAKEOFF": return "takeoff/" + mFile;
                case "LANDING": return "landing/" + mFile;
                case "ROTATE": return "rotate/" + mFile;
                case "POWER": return "power/" + mFile;
            }
            return mFile;
        }
    }
    
    private final Context mContext;
    private final int AID; //Aircraft ID
    private final int AIRSTRIP_ID; 

    private DatabaseHandler DB;
    /**
     * Loaded once in the constructor; if it is missing, isNearToDestination returns false and
     * landing callouts never become active.
     */
    private Table_Airstrips_Settings mAirstripsSettings; 
    
    private MediaPlayer mMediaPlayer;
    
    public LatLng mFirstLocation = null;
    public LatLng mLatestLocation = null;
    
    /**
     * Zero means unset. Because setFirstAltitudeIf only assigns while the value is 0, a first
     * altitude of exactly 0 is replaced by the next call.
     */
    public int mFirstAltitudeInFoot  = 0;
    public boolean mSpeedIncreasing = true;
    public int mSpeedLast = 0;
    public int mSpeedCurrent = 0;

    public boolean mAltitudeIncreasing = true;
    public int mAltitudeLast = 0;
    public int mAltitudeCurrent = 0;

    public boolean mTakeOffCompleted = false;
    public boolean mIsLanding = false;
    public long mLastPlayedTime = 0;
    
    /**
     * ID of the last TAKEOFF item loaded; playing that item sets mTakeOffCompleted.
     */
    public int mMaxIdOfTakeOff = 0;
    public int mLastPlayedID = 0;
    public int mLastPlayedValue = 0;
    /**
     * mCurrentItemValue holds the threshold of the item being played, and mCurrentPlayValue the
     * reading that triggered it; play's repeat check compares both with mLastPlayedValue.
     */
    public int mCurrentItemValue = 0;
    public int mCurrentPlayValue = 0;
    
    // takeoff callouts keyed by speed, landing callouts keyed by altitude
    private HashMap<Integer,PlayItem> mTakeOffCallOuts;
    private HashMap<Integer,PlayItem> mLandingCallOuts;

    //Setup playItems, disabled until the settings load
    private PlayItem mRotateCallout = new PlayItem(0, "ROTATE", "", 0, 0, false); //ROTATE
    private PlayItem mPowerCallout = new PlayItem(0, "POWER", "", 0, 0, false); //POWER
    
    public Callout(Context context, int AID, int AIRSTRIP_ID){
        this.mContext = context;
        this.AID = AID;
        this.AIRSTRIP_ID = AIRSTRIP_ID;

        this.DB = new DatabaseHandler(this.mContext);

        mTakeOffCallOuts = new HashMap<>();
        mLandingCallOuts = new HashMap<>();

        mAirstripsSettings = Table_Airstrips_Settings.get(DB,AIRSTRIP_ID);

        initializeMediaPlayer();
        initializeFilesList();
    }
    
    public Callout setFirstLocationIf(LatLng firstLocation){
        if (mFirstLocation == null) {
            this.mFirstLocation = firstLocation;
        }
        return this;
    }
    
    public Callout setLatestLocation(LatLng latestLocation){
        this.mLatestLocation = latestLocation;
        // Landing callouts are active only after takeoff completes and while within the coverage
        // distance of the airstrip.
        mIsLanding = mTakeOffCompleted && isNearToDestination();
        invalidate();
        return this;
    }
    
    public Callout setFirstAltitudeIf(int firstAltitudeInFoot){
        if(mFirstAltitudeInFoot == 0){
            this.mFirstAltitudeInFoot = firstAltitudeInFoot;
        }
        return this;
    }
    
    public Callout setSpeed(int speed){
        this.mSpeedLast = this.mSpeedCurrent; 
        this.mSpeedCurrent = speed; 
        // Equal readings count as not increasing.
        this.mSpeedIncreasing = (mSpeedCurrent - mSpeedLast > 0);
        invalidate();
        return this;
    }
    
    public Callout setAltitude(int altitude){
        this.mAltitudeLast = this.mAltitudeCurrent;
        this.mAltitudeCurrent = altitude; 
        this.mAltitudeIncreasing = (mAltitudeCurrent - mAltitudeLast > 0);
        invalidate();
        return this;
    }
    
    private void invalidate(){
        //TAKEOFF
        int min = 40;
        int max = 100;
        int currentSpeedTail = 0;
        int increment = 5;
        
        // Scans 100, 95, ..., 40 and keeps the highest multiple of 5 lying between the last and
        // current speed. For example, 48 to 62 gives 60. If several thresholds are crossed in one
        // update, only the highest is considered.
        for (int i = max; i >= min; i = i - increment) {
            if( (i >= mSpeedLast && i <= mSpeedCurrent) || (i >= mSpeedCurrent && i <= mSpeedLast)){
                currentSpeedTail = i;
                break;
            }
        }
        int currentAltitudeTail = 0;
        
        //LANDING
        for (int i = 0; i < ALTITUDE_LIST.length; i++) {
            // For example, with a first altitude of 1200 the 100 entry becomes 1300, so a descent
            // from 1320 to 1290 gives a tail of 100.
            int currentAltitude = ALTITUDE_LIST[i] + mFirstAltitudeInFoot;

            if( (currentAltitude >= mAltitudeLast && currentAltitude <= mAltitudeCurrent) ||
                    (currentAltitude >= mAltitudeCurrent && currentAltitude <= mAltitudeLast) ){
                currentAltitudeTail = ALTITUDE_LIST[i];
                break;
            }
        }
        
        // Any exception skips the remaining checks for this update. ROTATE and POWER stay disabled
        // items when the settings failed to load. Several callouts can match in one update; each
        // play resets the player, so only the last is heard.
        try {
            //Takeoff callouts
            if (!mTakeOffCompleted && currentSpeedTail > 0 && mTakeOffCallOuts.containsKey(currentSpeedTail)) {
                mCurrentPlayValue = mSpeedCurrent;
                mCurrentItemValue = currentSpeedTail;
                play(mTakeOffCallOuts.get(currentSpeedTail));
            }

            //Landing callouts
            if (mIsLanding && currentAltitudeTail > 0 && mLandingCallOuts.containsKey(currentAltitudeTail)) {
                mCurrentPlayValue = mAltitudeCurrent;
                mCurrentItemValue = currentAltitudeTail;
                play(mLandingCallOuts.get(currentAltitudeTail));
            }

            //POWER
            if (mTakeOffCompleted && mPowerCallout.mEnabled &&
                    (mAltitudeCurrent - mFirstAltitudeInFoot) <= mPowerCallout.mAltitude && mSpeedCurrent < mPowerCallout.mSpeed) {
                mCurrentPlayValue = mSpeedCurrent;
                mCurrentItemValue = mPowerCallout.mSpeed;
                play(mPowerCallout);
            }

            //ROTATE
            if (mRotateCallout.mEnabled && !mTakeOffCompleted &&
                    ( (mRotateCallout.mSpeed >= mSpeedLast && mRotateCallout.mSpeed <= mSpeedCurrent) ||
                        ( mRotateCallout.mSpeed >= mSpeedCurrent && mRotateCallout.mSpeed <= mSpeedLast) ) ) {
                mCurrentPlayValue = mSpeedCurrent;
                mCurrentItemValue = mRotateCallout.mSpeed;
                play(mRotateCallout);
            }
        }catch (Exception e){
        }
    }
    
    /**
     * Any exception, such as a missing location or missing airstrip settings, counts as not near.
     */
    private boolean isNearToDestination(){
        try {
            double metersToDest = GPS.distanceBetween(
                    mLatestLocation.latitude, mLatestLocation.longitude, 
                    mAirstripsSettings.getFieldAirstripLat(), mAirstripsSettings.getFieldAirstripLon()
            );
            return metersToDest <= MAX_AIRSTRIP_COVERAGE;
        }catch (Exception e){
            return false;
        }
    }   
    
    private void initializeMediaPlayer(){
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
        }catch (Exception e){
        }
    }
    
    public void play(PlayItem playItem){
        try {
            //Prevent duplicate
            if(mLastPlayedID == playItem.ID){
                if (System.currentTimeMillis() - mLastPlayedTime <= MAX_PLAY_DELAY){
                    mLastPlayedValue = mCurrentPlayValue;
                    return;
                }

                if(playItem.ID != mPowerCallout.ID){
                    if(mCurrentItemValue < mLastPlayedValue && mCurrentItemValue < mCurrentPlayValue){
                        mLastPlayedValue = mCurrentPlayValue;
                        return;
                    }
                    if(mCurrentItemValue > mLastPlayedValue && mCurrentItemValue > mCurrentPlayValue){
                        mLastPlayedValue = mCurrentPlayValue;
                        return;
                    }
                }
            }

            // Recorded before the asset is opened, so takeoff completion is set even if loading
            // the file then fails.
            mLastPlayedID = playItem.ID;
            mLastPlayedValue = mCurrentPlayValue;

            // The last takeoff item is whichever getAll returned last, not necessarily the highest
            // speed.
            if (mMaxIdOfTakeOff == mLastPlayedID){
                mTakeOffCompleted = true;
            }

            AssetFileDescriptor afd = mContext.getAssets().openFd(playItem.fileName());
            // stop and reset are each wrapped on their own so that a failure in one state does not
            // block the other; reset returns the player to idle, which setDataSource requires.
            try {
                mMediaPlayer.stop();
            }catch (Exception e){
            }
            try {
                mMediaPlayer.reset();
            }catch (Exception e){
            }
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player keeps its own copy of the descriptor.
            afd.close();
            mMediaPlayer.prepare();
            mMediaPlayer.seekTo(0);
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // The 5-second repeat window is measured from the moment playback starts, not from the
            // request.
            mMediaPlayer.start();
            mLastPlayedTime = System.currentTimeMillis();
        }
        catch (Exception e){
        }
    }
    
    private void initializeFilesList(){
        
        try {
            Table_Aircraft_Settings mAircraftSettings = Table_Aircraft_Settings.get(DB,AID);

            //Setup playItems
            //ROTATE
            if ("T".equals(mAircraftSettings.getFieldCalloutRotateEnabled())) {
                Table_Callout_Items calloutItem = Table_Callout_Items.get(DB,"ROTATE");
                mRotateCallout = new PlayItem(calloutItem.getID(),
                        "ROTATE", calloutItem.getFieldCalloutFile(),
                        mAircraftSettings.getFieldCalloutRotateSpeed(),
                        calloutItem.getFieldCalloutAltitude(), true);
            } else {
                mRotateCallout = new PlayItem(0, "ROTATE", "", 0, 0, false);
            }

            //POWER
            if ("T".equals(mAircraftSettings.getFieldCalloutPowerEnabled())) {
                Table_Callout_Items calloutItem = Table_Callout_Items.get(DB,"POWER");
                mPowerCallout = new PlayItem(calloutItem.getID(),
                        "POWER", calloutItem.getFieldCalloutFile(),
                        mAircraftSettings.getFieldCalloutPowerSpeed(),
                        calloutItem.getFieldCalloutAltitude(), true);
            } else {
                mPowerCallout = new PlayItem(0, "POWER", "", 0, 0, false);
            }

            //TAKEOFF and LANDING
            mTakeOffCallOuts.clear(); //Clear list
            mLandingCallOuts.clear();

            ArrayList<Table_Aircraft_Settings_Callouts> listCallouts = Table_Aircraft_Settings_Callouts.getAll(DB,AID);

            if (listCallouts != null && listCallouts.size() > 0) {
                for (int i = 0; i < listCallouts.size(); i++) {
                    Table_Callout_Items callItem = Table_Callout_Items.get(DB,listCallouts.get(i).getFieldCid());
                    if (callItem.getFieldCalloutType().equals("TAKEOFF")) {
                        // Items with the same speed overwrite each other, so the later one wins;
                        // every non-TAKEOFF type goes to the landing map, keyed by altitude.
                        mTakeOffCallOuts.put(callItem.getFieldCalloutSpeed(), new PlayItem(callItem));
                        mMaxIdOfTakeOff = callItem.getID();
                    } else {
                        mLandingCallOuts.put(callItem.getFieldCalloutAltitude(), new PlayItem(callItem));
                    }
                }
            }
        }catch (Exception e){
        }
    }
    
    public void stop(){
        try {
            if(mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
        }catch (Exception e){
        }
        try{
            mMediaPlayer.release();
        }catch (Exception e){
        }
        // The player is released and cleared here, so later play calls fail inside their try
        // blocks instead of producing sound.
        mMediaPlayer = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion.
        return false;
    }
}
