// Stand-in for the Facebook SDK's CallbackManager: hands the result of a Facebook app screen, as the
// activity receives it, to the callback registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {
    private final Map<Integer, BiConsumer<Integer, Intent>> m_results = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** RESULT_OK succeeds with the result read from the screen's data, RESULT_CANCELED cancels, any other code fails. */
    public synchronized <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Function<Intent, T> result) {
        m_results.put(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) callback.onSuccess(result.apply(data));
            else if (resultCode == Activity.RESULT_CANCELED) callback.onCancel();
            else callback.onError(new FacebookException("result code " + resultCode));
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler;
        synchronized (this) {
            handler = m_results.get(requestCode);
        }
        if (handler == null) return false;
        handler.accept(resultCode, data);
        return true;
    }
}
