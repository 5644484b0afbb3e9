/*
 * Forwards progress values from a download to the BatchDownloadTask that created this object. That
 * task passes them to AsyncTask.publishProgress, so they reach onProgressUpdate on the UI thread.
 */
package com.elvorix.download;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ProgressPublisher implements ProgressListener {

	private BatchDownloadTask owner;
	
	/**
	 * Leaves owner null, so onProgress needs the one-argument constructor.
	 */
	public ProgressPublisher()
	{
	}
	
	ProgressPublisher(BatchDownloadTask owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Checks up to 40 running services for one whose class name exactly equals serviceName.
	 */
	private static boolean isServiceRunning(Context context, String serviceName)
	{
		boolean ret = false;
	      ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	      List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(40);
	      if (runningServiceInfos.size() <= 0)
	      {
	         return false;
	      }
	      
	      for (int i=0; i<runningServiceInfos.size(); i++)
	      {
	    	  ComponentName service = runningServiceInfos.get(i).service;
	          
	          String className = service.getClassName().toString();
    		  if (className.equals(serviceName))
	          {
	        	  ret = true;
	        	  break;
	          }
	      }
	      
	      return ret;
	} 
	
	@Override
	public final void onProgress(Long[] progress) {
		owner.publishDownloadProgress(progress);
		
	}
}
