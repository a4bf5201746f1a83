/*
 * Keeps one shared holder for a measured-progress listener. getAppCache builds it on the first
 * call and returns that same object afterwards, while setAppCache swaps in another instance for
 * all later callers.
 */
package com.garbetra.revenext.cache;

import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;

public class RGAppCache {
	private static RGAppCache appCache;
	private RGMeasuredProgressListener progressListener;
	
	public static  RGAppCache getAppCache(){
		if(appCache == null){
			appCache = new RGAppCache();
		}
		return appCache;
	}
	
	public void setAppCache(RGAppCache self){
		appCache = self; 
	}

	public RGMeasuredProgressListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(RGMeasuredProgressListener progressListener) {
		this.progressListener = progressListener;
	}


	
}
