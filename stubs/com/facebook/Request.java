// Stand-in for Facebook SDK 3.x Request: run by RequestAsyncTask.
package com.facebook;

import android.os.Bundle;

/**
 * Only holds its arguments; unlike SDK 3.x's Request, it cannot send itself.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    final Session session;
    final String graphPath;
    final Bundle parameters;
    final HttpMethod method;
    final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }
}
