/*
 * Stores and reads the signed-in user's session in a private SharedPreferences file, and signs the
 * user out through a server call. Login creation writes the user fields, sets the logged-in flag
 * and stamps the login time. Other screens read these back through getUserDetails and isLoggedIn,
 * while checkLogin sends a signed-out user to LoginActivity. logoutUser clears the whole file only
 * after the server accepts the device removal. Each write goes through one shared editor and is
 * committed at once.
 */
package com.ixlaren.pharmappsmobile.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.pharmappsmobile.LoginActivity;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.trial.TrailExpiryUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    /**
     * Backing store for every key below. Both constructors open the same file, so all instances
     * see the same values.
     */
    SharedPreferences pref;

    /**
     * One editor is created per instance and reused. Each setter commits synchronously, so a value
     * is on disk when the method returns.
     */
    SharedPreferences.Editor editor;

    private static final String IS_LOGIN = "IsLoggedIn";

    public static final String KEY_LOGIN_TIME = "loginTime";

    public static final String KEY_NAME = "userName";

    public static final String KEY_ID = "Id";

    public static final String KEY_TYPE = "userType";

    public static final String KEY_STOCKIST_ID = "stockistId";

    public static final String KEY_LOCATION = "userLocation";

    public static final String KEY_FCM = "fcmRegistration";

    public static final String KEY_OFFLINE_WORK = "offlineWork";

    public static final String KEY_OFFLINE_REQUEST_DATE = "nextOfflineRequestDate";

    public static final String KEY_NEXT_REQUEST_DATE = "nextRequestDate";

    public static final String KEY_FILE_STATUS = "fileUploadStatus";

    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "PharmaSession";

    /**
     * Set only by the Activity constructor and left null by the Context one. checkLogin relies on
     * it, so callers of checkLogin must use the Activity constructor.
     */
    Activity activity;


    public SessionManager(Activity context){
        this.activity = context;
        pref = activity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public SessionManager(Context context){
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void updateFCMKey(String fcmKey){
        editor.putString(KEY_FCM, fcmKey);
        editor.commit();
    }

    public void updateFileUploadStatus(boolean status){
        editor.putBoolean(KEY_FILE_STATUS, status);
        editor.commit();
    }

    public boolean getFileUploadStatus(){
        return pref.getBoolean(KEY_FILE_STATUS, false);
    }

    /**
     * Used when there is no stockist id. KEY_STOCKIST_ID is not written, so a value left from an
     * earlier session stays until logout clears the file.
     */
    public void createLoginSession(String id, String name, String type, String location, String fcmReg ){
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_ID, id);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_TYPE, type);
        editor.putString(KEY_LOCATION, location);
        editor.putString(KEY_FCM, fcmReg);
        // A new login always starts in online mode, whatever the previous session had set.
        editor.putBoolean(KEY_OFFLINE_WORK, false);

        long currentTime = System.currentTimeMillis();
        editor.putLong(KEY_LOGIN_TIME, currentTime);
        editor.commit();
    }

    /**
     * Same as the other overload but also records the stockist id.
     */
    public void createLoginSession(String id, String name, String type, String stockistId, String location, String fcmReg){
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_ID, id);
        editor.putString(KEY_STOCKIST_ID, stockistId);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_TYPE, type);
        editor.putString(KEY_LOCATION, location);
        editor.putString(KEY_FCM, fcmReg);
        editor.putBoolean(KEY_OFFLINE_WORK, false);

        long currentTime = System.currentTimeMillis();
        editor.putLong(KEY_LOGIN_TIME, currentTime);
        editor.commit();
    }

    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // String keys that are absent come back as null. The boolean and long are turned into
        // text, so a fresh install gives "false" and "0" for the offline flag and login time.
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        user.put(KEY_STOCKIST_ID, pref.getString(KEY_STOCKIST_ID, null));
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        // user role
        user.put(KEY_TYPE, pref.getString(KEY_TYPE, null));
        user.put(KEY_LOCATION, pref.getString(KEY_LOCATION, null));
        user.put(KEY_FCM, pref.getString(KEY_FCM, null));
        user.put(KEY_OFFLINE_WORK, pref.getBoolean(KEY_OFFLINE_WORK, false)+"");
        user.put(KEY_LOGIN_TIME, pref.getLong(KEY_LOGIN_TIME,0)+"");

        return user;
    }

    /**
     * Check trial state and redirect to login when not logged in
     * */
    public void checkLogin(){
        // The trial check runs on every call, before and regardless of the login test.
        new TrailExpiryUtility(activity).isTrialExpired();

        // Only redirects; the current activity is not finished here.
        if (!this.isLoggedIn()){
            Intent i = new Intent(activity, LoginActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            activity.startActivity(i);

        }
    }

    /**
     * The activity parameter shadows the field, so this method also works on an instance built
     * with the Context constructor. TAG lets the caller cancel this request through the same
     * queue.
     */
    public void logoutUser(final Activity activity, final Context context, Object TAG, RequestQueue requestQueue, HashMap<String, String> user){

        // The dialog stays up until one of the three paths below dismisses it.
        final AlertDialog pd = ProgressDialog.show(activity, null, "Please wait...");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", user.get(KEY_ID));
            // The stored role text is mapped to the value the server expects before sending.
            jsonObject.put("userType", Constants.getUserTypeValue(user.get(KEY_TYPE)));
            // The FCM registration saved at login serves as the device id the server removes.
            jsonObject.put("deviceId", user.get(KEY_FCM));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/AdminHome/CustomerDeviceDelete", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if (pd != null){
                        pd.dismiss();
                    }

                    // Runs only after the server succeeds, and wipes every key in the file. This
                    // includes the upload status and the offline dates, not just the login fields.
                    editor.clear();
                    editor.commit();

                    // After logout redirect user to Login Activity
                    Intent i = new Intent(context, LoginActivity.class);

                    // Closing all the Activities
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Add new Flag to start new Activity
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Staring Login Activity
                    context.startActivity(i);

                    // Finishes the calling screen so Back cannot return to it after logout.
                    activity.finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (pd != null){
                        pd.dismiss();
                    }

                    // On failure the local session is kept intact, so the user remains logged in
                    // and can retry.
                    Toast.makeText(context, "Error Occurred. Please Try again...", Toast.LENGTH_SHORT).show();

                }
            });

            jsonObjectRequest.setTag(TAG);
            // Each attempt waits up to 20000 ms, with up to 3 retries and Volley's default backoff
            // multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            if (pd != null){
                pd.dismiss();
            }

            Toast.makeText(context, "Error Occurred. Please Try again...", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        // False when the flag has never been written or after logout cleared the file.
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Despite the name, this reads the value putLastRequestDate saved. If the key is missing,
     * millis stays 0 and the result is the epoch start, which sorts before any real request time.
     */
    public Date getLastRequestDate(){
        long millis = 0;
        if (pref.contains(KEY_NEXT_REQUEST_DATE)) {
            millis = pref.getLong(KEY_NEXT_REQUEST_DATE, 0);
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);

        return c.getTime();
    }

    public void putLastRequestDate(){

        // Stores the current time, not a future one.
        long nextMilliSeconds = Calendar.getInstance().getTimeInMillis();
        editor.putLong(KEY_NEXT_REQUEST_DATE, nextMilliSeconds);
        editor.commit();
    }

    public void putWorkOffline(boolean offlineStatus){
        editor.putBoolean(KEY_OFFLINE_WORK, offlineStatus);
        editor.commit();
    }

    public void putOfflineRequestDate(){
        // Uses a 12-hour clock with an AM/PM marker in the default locale. getOfflineRequestDate
        // must parse with the same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault());
        Date currentDate = new Date();
        editor.putString(KEY_OFFLINE_REQUEST_DATE, sdf.format(currentDate));
        editor.commit();
    }

    public String getOfflineRequestDate(boolean dateOnly){
        if (dateOnly){
            // Fallback for a failed parse. The stored default "01/01/2000 12:00:00 AM" also yields
            // this after reformatting.
            String date = "01/01/2000";
            try {
                String oldDate = pref.getString(KEY_OFFLINE_REQUEST_DATE, "01/01/2000 12:00:00 AM");
                // This parser takes the default locale implicitly, matching the locale used when
                // the value was written.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
                Date dateObj = sdf.parse(oldDate);
                SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                date = output.format(dateObj);
            }catch (ParseException ex){}

            return date;
        }else {
            // Returns the stored text as written, including the time and AM/PM part.
            return pref.getString(KEY_OFFLINE_REQUEST_DATE, "01/01/2000 12:00:00 AM");
        }
    }
}
