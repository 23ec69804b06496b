/*
 * Static helpers that start and end a Flurry session for an activity, catching and printing any
 * exception, and that report the device's API level.
 */
package com.rallario.ringtonebox;

import android.app.Activity;
import android.os.Build;

import com.flurry.android.FlurryAgent;

public class DoodleHelper {

	    public static final void onDoodleCreate(Activity activity) {
	    	
	    }

	    public static final void onDoodleStart(Activity activity,String flurryID) {
	    	 try{
	             FlurryAgent.onStartSession(activity, flurryID);
	    	 }catch(Exception e){
    			 e.printStackTrace();
	    	 }
	    }

	    public static final void onDoodleStop(Activity activity) {
	    	try {
				FlurryAgent.onEndSession(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }

	
	public static int getVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * True on API level 11 and above, because GINGERBREAD_MR1 is level 10.
	 */
	public static boolean IsHigherThan23(){
		return getVersion() > Build.VERSION_CODES.GINGERBREAD_MR1;
	}
	
}
