/*
 * Shows an Android alert dialog for native game code and reports clicks and closing back to it
 * through the long delegate handle, always calling native methods on the game thread. The static
 * show creates the popup and posts the dialog building to the UI thread. Either the dialog's own
 * dismissal or dismissFromGame ends it. m_closed, guarded by the instance lock, lets only the
 * first closing path request onClose. onClose zeroes m_delegate after calling the native close
 * method, so that callback runs at most once and later cancel callbacks are skipped.
 */
package com.sellevan.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.GHL.Log;

class AsyncPopup {
    private BaseActivity m_activity = null;
    private long m_delegate = 0;
    private AlertDialog m_dialog = null;
    private boolean m_closed = false;

    protected AsyncPopup(BaseActivity activity, long delegate)
    {
        m_activity = activity;
        m_delegate = delegate;
        m_closed = false;
    }
    /**
     * Calling m_dialog.dismiss() also fires the dismiss listener, which calls onClose a second
     * time. Whichever posted onClose runs second finds m_delegate at 0 and does nothing.
     */
    public void dismiss()
    {
        synchronized (this) {
            if(m_dialog != null) {
                m_dialog.dismiss();
                m_dialog = null;
            }
            if(m_closed)
                return;
            m_closed = true;
            onClose();
        }
    }
    /**
     * Marks the popup closed even if the UI thread has not built the dialog yet. In that case the
     * locked block in the instance show dismisses the new dialog at once. An existing dialog is
     * dismissed by posting to the UI thread rather than inline.
     */
    public void dismissFromGame()
    {
        synchronized (this) {
            if(m_closed)
                return;
            m_closed = true;
            final AlertDialog dlg = m_dialog;
            m_dialog = null;
            if(dlg != null) {
                m_activity.runOnUiThread(new Runnable() {
                    public void run() {
                        dlg.dismiss();
                    }
                });
            }
            onClose();
        }
    }
    /**
     * Cancel callbacks leave m_delegate set, so the close callback can still follow. They do
     * nothing once close has already cleared the handle.
     */
    private void onCancelClick()
    {
        Log.d("popup", "onCancelClick");
        m_activity.runOnGameThread(new Runnable() {
            public void run() {
                synchronized (AsyncPopup.this) {
                    if (m_delegate != 0)
                        onAlertDialogCancel(m_delegate);
                }
            }
        });
    }
    private void onCancel2Click()
    {
        m_activity.runOnGameThread(new Runnable() {
            public void run() {
                synchronized (AsyncPopup.this) {
                    if (m_delegate != 0)
                        onAlertDialogCancel2(m_delegate);
                }
            }
        });
    }
    private void onClose()
    {
        Log.d("popup", "onClose");
        m_activity.runOnGameThread(new Runnable() {
            public void run() {
                synchronized (AsyncPopup.this) {
                    if(m_delegate != 0) {
                        onAlertDialogClose(m_delegate);
                        m_delegate = 0;
                    }
                }
            }
        });
    }
    /**
     * Always adds the negative button, and adds the neutral button only when btn2 is non-null. A
     * null text throws at isEmpty, which the catch block turns into dismiss().
     */
    private void show(String title, String text, String btn, String btn2)
    {
        try {
            AlertDialog.Builder builder;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(m_activity,
                        android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(m_activity);
            }
            builder.setTitle(title);
            if (!text.isEmpty())
                builder.setMessage(text);
            builder.setNegativeButton(btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onCancelClick();
                }
            });
            if(btn2 != null) {
                builder.setNeutralButton(btn2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onCancel2Click();
                    }
                });
            }
            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    onClose();
                }
            });
            alertDialog.show();
            // Checks again after showing the dialog, because dismissFromGame may have closed the
            // popup while the dialog was being built.
            synchronized (this) {
                if(m_closed)
                    alertDialog.dismiss();
                else
                    m_dialog = alertDialog;
            }
        }
        catch (Exception e) {
            Log.e("dlg", "AsyncPopup show failed: " + e.toString());
            // The popup never appeared: close it, so the game still gets its close callback.
            dismiss();
        }
    }
    /**
     * Returns at once, before the dialog exists, so m_dialog stays null until the posted runnable
     * runs.
     */
    static public AsyncPopup show(BaseActivity activity, final String title, final String text, final String btn, final String btn2, long delegate)
    {
        final AsyncPopup res = new AsyncPopup(activity, delegate);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                res.show(title, text, btn, btn2);
            }
        });
        return res;
    }
    /**
     * Native entry points that receive the delegate handle. They are called only from runnables
     * posted to the game thread.
     */
    private static native void onAlertDialogClose(long dest);
    private static native void onAlertDialogCancel(long dest);
    private static native void onAlertDialogCancel2(long dest);
};
