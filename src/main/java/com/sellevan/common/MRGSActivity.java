/*
 * Base activity that starts the MRGS service only once a GDPR agreement status is known, and shows
 * the agreement only after the game reports that it has started. onCreate asks the GDPR object
 * asynchronously whether to show the agreement. A false answer goes straight to
 * startWithGDPRAccepted; a true answer goes to startWithoutGDPRAccepted, which shows the agreement
 * at once or sets a wait flag that reportGameStarted consumes. The status flags are read by the
 * game-facing query methods under m_gdpr_sync. Acceptance, through the default agreement's
 * delegate or through the game's own dialog, ends in startWithGDPRAccepted followed by MRGService
 * onStart. Subclasses supply the app id and secret.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.GHL.Log;

import ru.mail.mrgservice.MRGSGDPR;
import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSMetrics;
import ru.mail.mrgservice.MRGSMyTracker;
import ru.mail.mrgservice.MRGSServerData;
import ru.mail.mrgservice.MRGSUsers;
import ru.mail.mrgservice.MRGService;

public abstract class MRGSActivity extends BaseActivity implements
        MRGSServerData.MRGSServerDataDelegate,
        MRGSGDPR.MRGSGDPRDelegate {

    private MRGSGDPR mrgs_gdpr;

    /**
     * Set by setGameGDPRSupported; while true, showGDPR shows nothing and the game is expected to
     * call gameGDPRAccepted itself. onCreate resets it to false.
     */
    private boolean m_game_GDPR_supported = false;
    private boolean m_GDPR_accepted = false;
    /**
     * False until one of the two start paths runs; waitGDPR returns its negation.
     */
    private boolean m_GDPR_has_status = false;

    private boolean m_gameStarted = false;
    /**
     * Set when consent must be asked before the game has started; reportGameStarted clears it and
     * shows the agreement.
     */
    private boolean m_GDPR_wait_game_start = false;
    private Object m_gdpr_sync = new Object();

    protected abstract String get_MRGS_appId();
    protected abstract String get_MRGS_appSecret();

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        this.ensureLoadLibrary();

        this.mrgs_gdpr = MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR();
        this.mrgs_gdpr.withAdvertising(false);
        this.mrgs_gdpr.onlyEU(true);

        this.m_GDPR_has_status = false;
        this.m_GDPR_accepted = false;
        this.m_game_GDPR_supported = false;

        String app_id = this.get_MRGS_appId();
        int curr_version = this.mrgs_gdpr.getAgreementVersion();
        // Version stored for this context as agreed; here it is only logged.
        int accepted_version = this.mrgs_gdpr.getAgreedVersion(this);

        Log.i("activity", "onCreate " + curr_version + '/' + accepted_version);

        super.onCreate(savedInstanceState);

        this.mrgs_gdpr.shouldShowGDPRForVersion(
                    this,
                    app_id,
                    curr_version,
                    true,
                    new MRGSGDPR.MRGSGDPRAsyncStatus()
            {
                @Override
                public void onAsyncStatus(boolean showGDPR) {
                    if (!showGDPR) {
                        startWithGDPRAccepted();
                    }
                    else {
                        startWithoutGDPRAccepted();
                    }
                }
            });

    }

    @Override
    public void reportGameStarted() {
        // Together with the lock in startWithoutGDPRAccepted, this means a game start and a
        // consent request racing each other lead to one showGDPR call: whichever runs second sees
        // the other's flag.
        synchronized (this.m_gdpr_sync) {
            this.m_gameStarted = true;
            if (this.m_GDPR_wait_game_start) {
                this.m_GDPR_wait_game_start = false;
                this.showGDPR();
            }
        }
    }

    protected void startWithGDPRAccepted() {
        Log.i("activity", "startWithGDPRAccepted");
        this.m_GDPR_has_status = true;
        this.m_GDPR_accepted = true;

        // Records acceptance of the current agreement version. onStart and onStop compare that
        // agreed version with the current one before forwarding lifecycle calls to MRGService.
        this.mrgs_gdpr.setUserHasAcceptedAgreementWithVersion(this, this.mrgs_gdpr.getAgreementVersion(), false, true, this.get_MRGS_appId());

        // Starts the service with this activity as both context and server-data delegate.
        MRGService.service(this, this, this.get_MRGS_appId(), this.get_MRGS_appSecret());
    }

    void startWithoutGDPRAccepted() {
        Log.i("activity", "startWithoutGDPRAccepted");
        synchronized (this.m_gdpr_sync) {
            this.m_GDPR_has_status = true;
            if (!this.m_gameStarted) {
                Log.i("activity", "game not started, wait");
                this.m_GDPR_wait_game_start = true;
            } else {
                this.showGDPR();
            }
        }
    }

    void showGDPR() {
        Log.i("activity", "showGDPR");

        // If the game declared its own dialog, nothing is shown here and the flow continues when
        // the game calls gameGDPRAccepted.
        if (!this.m_game_GDPR_supported) {
            Log.i("activity", "show default GDPR");
            // Registers this activity so userHasAcceptedGDPR or errorShowingAgreement get called
            // back.
            this.mrgs_gdpr.setDelegate(this);
            this.mrgs_gdpr.showDefaultAgreementAtActivity(this, this.get_MRGS_appId());
        }
    }

    @Override
    protected void onStart(){
        super.onStart();

        // Forwards the start to MRGService only when the stored agreed version equals the current
        // one; otherwise the call is skipped.
        if (this.mrgs_gdpr.getAgreedVersion(this) == this.mrgs_gdpr.getAgreementVersion()) {
            MRGService.instance().onStart(this);
        }
    }

    @Override
    protected void onStop(){
        if (this.mrgs_gdpr.getAgreedVersion(this) == this.mrgs_gdpr.getAgreementVersion()) {
            MRGService.instance().onStop(this);
        }

        super.onStop();
    }

    @Override
    public void loadPromoBannersDidFinished(MRGSMap mrgsMap) {
    }

    @Override
    public void loadServerDataDidFinished(MRGSMap mrgsMap) {
    }

    /**
     * Failures in the metrics library are logged and swallowed, so callers never see an exception.
     */
    public void addMetricMyStat(int metricType, int level, int score, int world){
        try{
            MRGSMetrics.addMetric( metricType, level,score,world);
            Log.d("mr", "id:"+metricType+" obj:"+world);
        }
        catch (Exception e) {
            Log.e("mr ",e.toString());
        }

    }

    /**
     * When needChangeIdMystat is true, a registration event is tracked before the login event.
     */
    public void loginMyStatUser(String id, boolean needChangeIdMystat){
        try{
            MRGSUsers.instance().setUserId(id);
            if (needChangeIdMystat)MRGSMyTracker.getInstance().trackRegistrationEvent();
            MRGSMyTracker.getInstance().trackLoginEvent();
        }
        catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }


    public void flushMyStat(){
        try{
            MRGSMyTracker.getInstance().flush();
        }
        catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }

    /// GDPR

    @Override
    public boolean waitGDPR() {
        synchronized (this.m_gdpr_sync) {
            // True while no status is known. isGDPRAccepted and needShowGameGDPR below are
            // mutually exclusive, and both return false during this wait.
            return !this.m_GDPR_has_status;
        }
    }

    @Override
    public boolean isGDPRAccepted() {
        synchronized (this.m_gdpr_sync) {
            return this.m_GDPR_has_status && this.m_GDPR_accepted;
        }
    }

    @Override
    public boolean needShowGameGDPR() {
        synchronized (this.m_gdpr_sync) {
            return this.m_GDPR_has_status && (!this.m_GDPR_accepted);
        }
    }

    @Override
    public void setGameGDPRSupported() {
        Log.i("activity", "setGameGDPRSupported");
        this.m_game_GDPR_supported = true;
    }

    @Override
    public void gameGDPRAccepted() {
        Log.i("activity", "gameGDPRAccepted");

        // After accepting, onStart is forwarded by hand, because the activity's own onStart ran
        // before consent and its version check skipped the call.
        this.syncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                startWithGDPRAccepted();
                MRGService.instance().onStart(MRGSActivity.this);
            }
        });
    }


    @Override
    public void userHasAcceptedGDPR(boolean withAdvertising) {
        Log.i("activity", "userHasAcceptedGDPR");
        // Same sequence as gameGDPRAccepted, but called directly by the default agreement's
        // delegate callback.
        startWithGDPRAccepted();
        MRGService.instance().onStart(this);
    }

    @Override
    public void errorShowingAgreement() {
        // Closes the activity when the agreement cannot be shown.
        this.finish();
    }
}
