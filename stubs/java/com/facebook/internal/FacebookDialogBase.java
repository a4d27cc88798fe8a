// Stand-in for the Facebook SDK's dialog base: a dialog is a Facebook app screen started for a
// result under its own request code from the SDK's offset.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity m_activity;
    private final int m_request_code;

    protected FacebookDialogBase(Activity activity, int requestCodeIndex) {
        m_activity = activity;
        m_request_code = FacebookSdk.getCallbackRequestCodeOffset() + requestCodeIndex;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(m_request_code, callback, this::result);
    }

    public void show(CONTENT content) {
        Intent intent = intent(content).setPackage("com.facebook.katana");
        Log.i("FacebookDialog", "show " + intent.getAction() + " " + intent.getExtras());
        m_activity.startActivityForResult(intent, m_request_code);
    }

    /** The screen's request for this content. */
    protected abstract Intent intent(CONTENT content);

    /** The result read from the data of the screen's OK. */
    protected abstract RESULT result(Intent data);
}
