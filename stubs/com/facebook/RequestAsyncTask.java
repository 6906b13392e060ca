// Stand-in for Facebook SDK 3.x RequestAsyncTask: each request is logged and answered from itself.
package com.facebook;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    @Override
    protected List<Response> doInBackground(Void... none) {
        List<Response> responses = new ArrayList<>();
        for (Request r : requests) {
            Log.i(Settings.TAG, "Request(" + r.method + ", " + r.graphPath + ", " + r.parameters + ")");
            if (r.session == null || !r.session.isOpened()) {
                responses.add(new Response(null, new FacebookRequestError(190, "Session is not open")));
                continue;
            }
            try {
                JSONObject params = new JSONObject();
                for (String key : r.parameters.keySet()) {
                    Object value = r.parameters.get(key);
                    params.put(key, value instanceof byte[] ? ((byte[]) value).length : value);
                }
                // The SDK sends the request to the Graph API; this stub sends nothing and answers
                // with a GraphObject echoing path, method and parameters, with each byte array
                // given as its length.
                responses.add(new Response(new GraphObject(new JSONObject().put("path", r.graphPath)
                        .put("method", r.method.name()).put("parameters", params)), null));
            } catch (JSONException e) {
                responses.add(new Response(null, new FacebookRequestError(-1, e.getMessage())));
            }
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (int i = 0; i < requests.length; i++) {
            requests[i].callback.onCompleted(responses.get(i));
        }
    }
}
