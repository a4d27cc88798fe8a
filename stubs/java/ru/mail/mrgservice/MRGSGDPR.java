// Stand-in for the MRGS SDK's GDPR agreement: the agreed version is kept in SharedPreferences and
// the default agreement is a plain AlertDialog.
package ru.mail.mrgservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MRGSGDPR {
    private static final String TAG = "MRGSGDPR";
    private static final int AGREEMENT_VERSION = 1;

    private MRGSGDPRDelegate m_delegate;

    public interface MRGSGDPRDelegate {
        void userHasAcceptedGDPR(boolean withAdvertising);

        void errorShowingAgreement();
    }

    public interface MRGSGDPRAsyncStatus {
        void onAsyncStatus(boolean showGDPR);
    }

    public static class MRGSGDPRFactory {
        public static MRGSGDPR getMRGSGDPR() {
            return new MRGSGDPR();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mrgs_gdpr", Context.MODE_PRIVATE);
    }

    public void withAdvertising(boolean withAdvertising) {
        Log.i(TAG, "withAdvertising " + withAdvertising);
    }

    public void onlyEU(boolean onlyEU) {
        Log.i(TAG, "onlyEU " + onlyEU);
    }

    public int getAgreementVersion() {
        return AGREEMENT_VERSION;
    }

    public int getAgreedVersion(Context context) {
        return prefs(context).getInt("agreed_version", 0);
    }

    /** Shows the agreement while the agreed version is older than this one. */
    public void shouldShowGDPRForVersion(Context context, String appId, int version, boolean checkRegion,
                                         MRGSGDPRAsyncStatus status) {
        boolean show = getAgreedVersion(context) < version;
        Log.i(TAG, "shouldShowGDPRForVersion " + appId + " " + version + ": " + show);
        status.onAsyncStatus(show);
    }

    public void setUserHasAcceptedAgreementWithVersion(Context context, int version, boolean withAdvertising,
                                                       boolean sendToServer, String appId) {
        Log.i(TAG, "accepted version " + version + " " + appId);
        prefs(context).edit().putInt("agreed_version", version).commit();
    }

    public void setDelegate(MRGSGDPRDelegate delegate) {
        m_delegate = delegate;
    }

    /** Shows the agreement on the UI thread; accepting it tells the delegate. */
    public void showDefaultAgreementAtActivity(final Activity activity, String appId) {
        Log.i(TAG, "showDefaultAgreementAtActivity " + appId);
        activity.runOnUiThread(() -> {
            try {
                if (activity.isFinishing()) throw new IllegalStateException("activity is finishing");
                new AlertDialog.Builder(activity)
                        .setTitle("User agreement")
                        .setMessage("Accept the user agreement and privacy policy to play.")
                        .setCancelable(false)
                        .setPositiveButton("Accept", (dialog, which) -> m_delegate.userHasAcceptedGDPR(true))
                        .show();
            } catch (RuntimeException e) {
                Log.e(TAG, "agreement not shown: " + e);
                m_delegate.errorShowingAgreement();
            }
        });
    }
}
