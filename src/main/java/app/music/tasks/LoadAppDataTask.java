/*
 * Fetches the app_data record for this package off the main thread and reports it to an
 * AppDataListener. onPreExecute calls onStart on the main thread. doInBackground requests and
 * parses the JSON and, for accepted codes, copies the update fields into the static Constants
 * fields. onPostExecute then hands the three strings to onResult on the main thread.
 */
package app.music.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evvovo.utils.AppHelper;
import com.evvovo.utils.Constants;

import org.json.JSONObject;

import app.music.listeners.AppDataListener;

public class LoadAppDataTask extends AsyncTask<Void, Void, String[]> {
    private final String packageName;
    private final AppDataListener listener;

    public LoadAppDataTask(Context context, AppDataListener listener) {
        packageName = context.getPackageName();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String[] doInBackground(Void... params) {
        try {
            String body = AppHelper.request("app_data?package=" + packageName, null);
            JSONObject json = new JSONObject(body);
            String resultCode = json.getString("result_code");
            // Codes -1 and -2 leave the Constants update fields as they were. Any other code needs
            // all three keys, or getBoolean/getString throws and the catch reports -2.
            if (!resultCode.equals("-1") && !resultCode.equals("-2")) {
                Constants.updateEnabled = json.getBoolean("update_enabled");
                Constants.latestVersionCode = json.getString("latest_version_code");
                Constants.updateMessage = json.getString("update_message");
            }
            return new String[]{body, resultCode, json.optString("msg")};
        } catch (Exception e) {
            // A network, HTTP or JSON failure becomes code -2 with an empty body and the exception
            // text as the message.
            return new String[]{"", "-2", e.toString()};
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        listener.onResult(result[0], result[1], result[2]);
    }
}
