/*
 * Base activity that owns the Facebook, Flurry and video-ad helpers and Firebase Analytics,
 * creating them in onCreate and handing them out through the create_ getters. Analytics
 * collection, Flurry start-up and the advertising-ID lookup wait for startWithGDPRAccepted.
 * Lifecycle calls reach the video-ad helper, and activity results go to the Facebook helper first.
 * The class also sends Firebase user IDs and events and runs the Play in-app review flow,
 * reporting failure to native code. Subclasses supply the Flurry and video-ad app keys.
 */
package com.sellevan.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.GHL.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class GPActivity extends MRGSActivity {
    FacebookApi m_facebook_api;
    FlurryApi m_flurry_api;
    VideoAdApi m_video_ad_api;
    private FirebaseAnalytics m_FirebaseAnalytics;
    /**
     * Holds "pending" until GetGAIDTask finishes, then the advertising ID, or null if ad tracking
     * is limited or the lookup failed.
     */
    private String  adv_id = "pending";

    /**
     * Subclasses return the app keys passed to the Flurry and video-ad helpers.
     */
    protected abstract String get_Flurry_appKey();
    protected abstract String get_IS_appKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the helpers are built. The helpers are assigned before super.onCreate, so
        // they are already set when the superclass's onCreate runs.
        ensureLoadLibrary();
        m_facebook_api = new FacebookApi(this);
        m_flurry_api = new FlurryApi(get_Flurry_appKey());
        m_video_ad_api = new VideoAdApi(this, get_IS_appKey());
        m_FirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void startWithGDPRAccepted() {
        Log.i("activity", "startWithGDPRAccepted");
        super.startWithGDPRAccepted();
        // Analytics collection is turned on only once GDPR is accepted.
        m_FirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Goes through create_FlurryApi so a helper is created if none exists.
        create_FlurryApi().onActivityCreate(this);
        // Runs the ID lookup off the main thread; getAdId keeps returning "pending" until it ends.
        new GetGAIDTask().execute();
    }

    public FacebookApi create_FacebookApi() {
        return m_facebook_api;
    }

    public FlurryApi create_FlurryApi() {
        // Recreates the helper only if the field is null.
        if (null == m_flurry_api) m_flurry_api = new FlurryApi(get_Flurry_appKey());
        return m_flurry_api;
    }

    public VideoAdApi create_VideoAdApi() {
        return m_video_ad_api;
    }

    public String getAdId() { return adv_id; }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks skip the ad helper when it is not set, instead of passing it the resume
        // or pause.
        if (m_video_ad_api != null) m_video_ad_api.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_video_ad_api != null) m_video_ad_api.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        m_video_ad_api.destroy();
        m_facebook_api.dispose();
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code the Facebook SDK handled stops here; all others go to the superclass.
        if (m_facebook_api != null && m_facebook_api.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void registerFirebaseUser(String uid) {
        try {
            m_FirebaseAnalytics.setUserId(uid);
        } catch(Exception ex) {
            Log.e("fb", ex.toString());
        }
    }

    /**
     * params must be a JSON object. String, Integer, Long, Boolean and Double values are copied
     * into the event bundle, and any other value (nested object, array, JSON null) is dropped. For
     * example, {"level":3,"mode":"hard","tags":[1]} logs level as int 3 and mode as a string,
     * without tags. Invalid JSON is logged and no event is sent.
     */
    public void sendFirebaseEvent(String key, String params) {
        try {
            JSONObject obj = new JSONObject(params);
            Bundle bundle = new Bundle();
            Iterator<String> it = obj.keys();
            while(it.hasNext()) {
                String obj_key = it.next();
                Object obj_value = obj.get(obj_key);

                if (obj_value instanceof String)
                    bundle.putString(obj_key, (String)obj_value);
                else if (obj_value instanceof Integer)
                    bundle.putInt(obj_key, (int)obj_value);
                else if (obj_value instanceof Long)
                    bundle.putLong(obj_key, (long)obj_value);
                else if (obj_value instanceof Boolean)
                    bundle.putBoolean(obj_key, (Boolean)obj_value);
                else if (obj_value instanceof Double)
                    bundle.putDouble(obj_key, (Double)obj_value);
            }

            m_FirebaseAnalytics.logEvent(key, bundle);
        } catch(Exception ex) {
            Log.e("fb", ex.toString());
        }
    }

    /**
     * Returns true once the review request has started, and false only if starting it throws. A
     * later failure of either the request or the launch calls onShowAppReviewFailed with delegate
     * through runOnGameThread. A successful launch reports nothing.
     */
    public boolean showAppReview(final long delegate) {
        Log.i("review", "showAppRewiew");
        try {
            final ReviewManager  manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We got the ReviewInfo object
                        Log.i("review", "requestReviewFlow success");
                        final ReviewInfo reviewInfo = task.getResult();
                        // The review UI is launched from the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Task<Void> flow = manager.launchReviewFlow(GPActivity.this, reviewInfo);
                                Log.i("review", "reviewInfo: " + reviewInfo.toString());
                                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Log.i("review", "launchReviewFlow complete success");
                                        } else {
                                            Log.i("review", "launchReviewFlow complete failed");
                                            runOnGameThread(new Runnable() {
                                                public void run() {
                                                    onShowAppReviewFailed(delegate);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Log.i("review", "requestReviewFlow failed: " +  task.getException().toString());
                        runOnGameThread(new Runnable() {
                            public void run() {
                                onShowAppReviewFailed(delegate);
                            }
                        });
                    }
                }
            });
            return true;
        } catch (Exception e) {
            Log.e("review", "showAppRewiew failed: " + e.toString());
            return false;
        }
    }

    /**
     * Implemented in native code; delegate is the value passed into showAppReview.
     */
    private static native void onShowAppReviewFailed(long delegate);

    /**
     * Reads the advertising ID in the background because getAdvertisingIdInfo blocks, then stores
     * it in adv_id on the main thread.
     */
    private class GetGAIDTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String adv_id_local = null;
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                // With limited ad tracking the ID is not read and null is returned.
                if(adInfo.isLimitAdTrackingEnabled()) return null;
                adv_id_local = adInfo.getId();            }
            catch (IOException e1) {e1.printStackTrace();}
            catch (GooglePlayServicesNotAvailableException e2){e2.printStackTrace();}
            catch (GooglePlayServicesRepairableException e3) {e3.printStackTrace();}
            catch (Exception e4){e4.printStackTrace();}
            Log.d("Ad", "AdId: " + (adv_id_local == null ? "null" : adv_id_local));
            return adv_id_local;
        }
        @Override
        protected void onPostExecute(String result) {
            adv_id = result;
            Log.d("Ad", "result AdId: " + (adv_id == null ? "null" : adv_id));
        }
    }
}
