// Stand-in for Facebook SDK 3.x WebDialog: a plain dialog naming the action and its parameters, no web page.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Builder builder;

    private WebDialog(Builder b) {
        super(b.context);
        builder = b;
        setTitle(b.action);
        setMessage(String.valueOf(b.parameters));
        // Send hands back the request's own parameters as the result; the real WebDialog returns
        // the values from the page's redirect, such as a new post id.
        setButton(BUTTON_POSITIVE, "Send", (d, w) -> {
            Log.i("Facebook", "WebDialog(" + b.action + ", " + b.parameters + ")");
            complete(b.parameters, null);
        });
        setButton(BUTTON_NEGATIVE, "Cancel", (d, w) -> cancel());
        setOnCancelListener(d -> complete(null, new FacebookOperationCanceledException("Dialog cancelled")));
    }

    @Override
    public void show() {
        if (builder.session == null || !builder.session.isOpened()) {
            complete(null, new FacebookException("Session is not open"));
        } else {
            super.show();
        }
    }

    private void complete(Bundle values, FacebookException error) {
        if (builder.listener != null) {
            builder.listener.onComplete(values, error);
        }
    }

    public static class Builder {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.action = action;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }
}
