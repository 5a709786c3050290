/*
 * Keeps process-wide cast and playback state in static fields, such as the selected cast device,
 * the current media route, the discovered device list, the current video URL, the last playback
 * position and a set of mode flags. The static getters and setters read and write these fields
 * directly, with no locking. The lazily created singleton holds no state of its own, so
 * getInstance and the static members reach the same data.
 */
package com.eldalia.android.greenmonster;

import android.media.RemoteControlClient;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.List;

public class EurekaManager {


    public static String param_show_name;
    public static String param_title;
    public static String param_quality;
    public static String param_image_url_mini;
    public static String param_image_url_medium;
    public static boolean overrideVideo = false;
   	public static MediaRouter.RouteInfo mCurrentRoute;
    
    /**
     * Reads selectedCastDevice at call time, so it does not matter that the field is declared
     * further down; it returns null until setSelectedCastDevice is called.
     */
    public static CastDevice getSelectedCastDevice(){
    	
    	return selectedCastDevice;
    }
    
    public static void setCurrentRoute(MediaRouter.RouteInfo r){
    	
    	mCurrentRoute = r;
    }
    
    public static MediaRouter.RouteInfo getCurrentRoute(){
    	
    	return mCurrentRoute;
    }
    
    public static void setSelectedCastDevice(CastDevice d){
    	
    	selectedCastDevice = d;
    }
    
    /**
     * Stays null until setCastDevices runs, so callers of getCastDevices must handle null; the
     * setter keeps the reference it is given.
     */
    public static List<CastDevice> mDevices = null;
    private static Runnable mRefreshRunnable;
    public static CastDevice selectedCastDevice = null;

    public static List<CastDevice> getCastDevices(){
    	
    	return mDevices;
    }
    
    public static boolean isCastModeEnabled(){
    	
    	// enablCastMode starts false, so cast mode reads as off until setCastModeEnabled(true).
    	return enablCastMode;
    }
    
    public static void setCastModeEnabled(boolean _enableCast){
    	
    	enablCastMode = _enableCast;
    }
    
    public static void setCastDevices(List<CastDevice> _devices){
    	
    	mDevices = _devices;
    }

    public static String currentVideo = "";
    public static boolean enablCastMode = false;
    public static boolean discoveredCast = false;
    public static String TAG = "EurekaActivity";
    /**
     * volatile makes the double-checked locking in getInstance work: without it, another thread
     * could see a reference to an object that is not fully built.
     */
    private static volatile EurekaManager INSTANCE;
    
    private EurekaManager(){
    	
    	
    }

    public static EurekaManager getInstance() {
    	
        // The outer check skips the lock once the instance exists. The inner check stops a second
        // thread that waited on the lock from creating another instance.
        if (INSTANCE == null)
        {
            synchronized (EurekaManager.class)
            {
                if (INSTANCE == null)INSTANCE = new EurekaManager();
            }
        }
        
        return INSTANCE;
    }

	public static String getCurrentVideoUrl() {
		
		return currentVideo;
	}
	
	public static void setCurrentVideoUrl(String _currentVideo){
	
		currentVideo = _currentVideo;
	}

	/**
	 * Starts at 0.0, boxed as a Double. setCurrentPosition accepts null, so getLastCurrentPosition
	 * can return null.
	 */
	public static Double mCurrentPosition = (double) 0;
	/**
	 * Starts true, so the state reads as disconnected before any connection is recorded.
	 */
	public static boolean disconnected = true;
	public static MyMediaRouterCallback mediaRouter = null;

	public static Double getLastCurrentPosition() {
		
		return mCurrentPosition;
	}
	
	public static void setCurrentPosition(Double _position){
		
		mCurrentPosition = _position;
	}
	
	
	public static boolean _isNewVideo = false;
	
	public static boolean fromDevice = false;
	
	public static RemoteControlClient remoteControlClient;

	public static boolean goToCurrentVideo = false;

	public static boolean stopRemoteControlClient = false;
	
	public static boolean inControl = false;
	
	public static String selectedActivity = "ViewEpisodeActivity";
	
	public static boolean _resumeToChromeCast = false;

}
