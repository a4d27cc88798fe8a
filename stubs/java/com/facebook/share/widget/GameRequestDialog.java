// Stand-in for the Facebook SDK's GameRequestDialog: the Facebook app's game-request screen.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static class Result {
        private final String m_request_id;

        Result(String requestId) {
            m_request_id = requestId;
        }

        public String getRequestId() {
            return m_request_id;
        }
    }

    public GameRequestDialog(Activity activity) {
        // Index 2 here, whereas the Facebook SDK gives game requests index 4 of its offset and
        // index 2 to its message dialog.
        super(activity, 2);
    }

    @Override
    protected Intent intent(GameRequestContent content) {
        return new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.getMessage())
                .putExtra("title", content.getTitle())
                .putExtra("filters", String.valueOf(content.getFilters()));
    }

    @Override
    protected Result result(Intent data) {
        return new Result(data.getStringExtra("request_id"));
    }
}
