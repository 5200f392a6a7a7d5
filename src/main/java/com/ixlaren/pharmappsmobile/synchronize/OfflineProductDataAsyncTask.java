/*
 * Sends a product-id lookup to the server through the shared Volley queue, and lets cancelling the
 * task cancel that request. doInBackground only builds and enqueues the request, then returns at
 * once. The reply arrives later on Volley's listeners and is just logged. The activity is held
 * weakly, so the task does not keep a closed screen alive.
 */
package com.ixlaren.pharmappsmobile.synchronize;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.ixlaren.pharmappsmobile.model.Constants;

public class OfflineProductDataAsyncTask extends AsyncTask<String , Void, String> {

    /**
     * This task's own tag, so cancelling one task drops only its request.
     */
    private final Object TAG = new Object();

    WeakReference<Activity> mWeakActivity;

    RequestQueue requestQueue;

    public OfflineProductDataAsyncTask(Activity activity){
        mWeakActivity = new WeakReference<>(activity);
    }

    @Override
    protected String doInBackground(String... strings) {
        Log.i("SomeTag", "start do in background at " + System.currentTimeMillis());

        JSONObject jsonObject = new JSONObject();
        try {
            // The first execute argument is the product id sent as "id".
            jsonObject.put("id", strings[0]);

            // If the activity has been collected, get() returns null and there is no context to
            // build the queue with, so nothing is sent.
            Activity activity = mWeakActivity.get();
            if (activity == null) {
                return "activity gone";
            }
            // The queue is kept in a field so onCancelled can reach it. It stays null if the task
            // ends before this line.
            requestQueue = Constants.getRequestQueue(activity);

            JsonArrayRequest productOfflineDataReq = new JsonArrayRequest
                    (Request.Method.POST, "https://api.example/StockistHome/GetProductsById", jsonObject,  new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            // The response is only logged and not stored or passed back.
                            Log.i("SomeTag", response.toString());

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("error", error.toString());

                        }
                    });
            productOfflineDataReq.setTag(TAG);
            productOfflineDataReq.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding to the queue does not block, so the task finishes before the server answers.
            requestQueue.add(productOfflineDataReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned after a JSONException as well. It marks that enqueuing was attempted, not that
        // the server replied.
        return "success";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // Logs the time in whole seconds along with the result text.
        Log.i("SomeTag", System.currentTimeMillis()/1000 + " post execute \n" + s);
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);

        if (requestQueue != null) {
            // A cancelled task drops its request; onPostExecute runs right after enqueuing, before
            // any response, so it leaves the request alone.
            requestQueue.cancelAll(TAG);
        }
    }
}
