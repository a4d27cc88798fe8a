/*
 * Takes an activity, a unit id and lifecycle calls, but every method body is empty.
 */
package com.sellevan.common;

public class VideoAdApi {
	public VideoAdApi( BaseActivity activity, String unitId ) {}
	public void destroy() {}
	public void onPause( BaseActivity activity ) {}
	public void onResume( BaseActivity activity ) {}
}
