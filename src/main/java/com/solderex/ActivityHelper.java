/*
 * Reads the saved orientation choice from the default shared preferences and locks the given
 * activity to landscape or portrait to match, leaving rotation to the sensor otherwise.
 */
package com.solderex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

  public class ActivityHelper{
public static void initialize(Activity activity){
   SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity); 
   // A missing key yields "Null", which matches neither label, so the sensor fallback applies.
   String orientation = sharedPref.getString("prefOrientation", "Null");
   if ("Landscape".equals(orientation))
   {
	   activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
   }
   else if("Portrait".equals(orientation)){
	   activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   }
   else{
	   activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
   }
  }
}
