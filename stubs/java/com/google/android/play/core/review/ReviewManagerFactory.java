// Stand-in for Play Core's ReviewManagerFactory: a review flow can be had only where the Play Store
// (com.android.vending) is installed; a launched flow completes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    private static final String TAG = "PlayReview";

    public static ReviewManager create(final Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    Log.i(TAG, "requestReviewFlow");
                    return new Task<>(new ReviewInfo(), null);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i(TAG, "requestReviewFlow: no Play Store");
                    return new Task<>(null, e);
                }
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                // No review dialog is shown and the task succeeds at once, unlike Play Core, which
                // may show the Play Store's review UI.
                Log.i(TAG, "launchReviewFlow");
                return new Task<>(null, null);
            }
        };
    }
}
