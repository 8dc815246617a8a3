/*
 * Downloads a version-control JSON over HTTP, reads its versionCode, and limits update checks to
 * at most one every four days or more, using a time string kept in SettingsPrefs. The three
 * methods share no state.
 */
package com.velmetro.battery.util.ui;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.velmetro.battery.data.prefs.SettingsPrefs;

public class UpdateChecker {

    private static String cdnUrl = "http://cdn.dl.acme.example/battery/battery_version_control.json"; // json url
    private static String cdnBackupUrl = "http://cdn.dl.acme-net.example/battery/battery_version_control.json"; // json url
    private static String dlUrl = "http://dl.acme.example/battery/battery_version_control.json";// json url

    /**
     * The request goes to dlUrl, waiting up to 15 s to connect and 10 s per read. Only an HTTP 200
     * body is read, and its lines are joined with no separator. Any other status, or a caught
     * failure, returns an empty string. Only closing the stream in finally can let an IOException
     * escape.
     */
    public static String fetchVersionJson(String url) throws IOException {
        HttpURLConnection connection = null;
        InputStream is = null;
        StringBuilder builder = new StringBuilder();

        try {
            URL versionUrl = new URL(dlUrl);
            connection = (HttpURLConnection) versionUrl.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;

                while ((line = reader.readLine()) != null) {

                    builder.append(line);
                }

                connection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (is != null) {

                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        Log.d("Update_Log", builder.toString() + "");
        return builder.toString();
    }


    /**
     * json must not be null. An empty string, invalid JSON, or a missing or non-numeric
     * versionCode all give 0.
     */
    public static int parseVersionCode(String json) {
        int verCode = 0;

        if (!json.equals("")) {

            try {

                JSONObject jObj = new JSONObject(json);
                verCode = jObj.getInt("versionCode");

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        Log.e("online version", verCode + "");

        return verCode;
    }

    // 是否需要更新
    public static boolean isUpdateNeeded(Context context) {
        boolean updateFlag = true;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lastUpdateCheckTime = SettingsPrefs.getCheckForUpdate(context);

        // An empty stored time means no check has run yet, so recordUpdateCheck is called and true
        // is returned.
        if (lastUpdateCheckTime.equals("")) {
            SettingsPrefs.recordUpdateCheck(context);

        } else {
            try {

                // The stored string must match the pattern above in the default time zone. If it
                // does not, parse throws and the method returns false without calling
                // recordUpdateCheck, and it keeps returning false while that value stays stored.
                Date lastCheckDate = simpleDateFormat.parse(lastUpdateCheckTime);
                Date currentTime = Calendar.getInstance().getTime();
                long lastCheckMillis = lastCheckDate.getTime();

                // The result is whole days, rounded down. A day is 1000 × 3600 × 24 = 86,400,000
                // ms. So 5 days 3 hours gives 5, which passes diff > 4, while 4 days 23 hours
                // gives 4 and returns false.
                int diff = (int) ((currentTime.getTime() - lastCheckMillis) / (1000 * 3600 * 24));

                Log.d("UpdateHelper", "diff" + diff);

                if (diff > 4) {
                    SettingsPrefs.recordUpdateCheck(context);
                    updateFlag = true;

                } else {

                    updateFlag = false;

                }
            } catch (ParseException e) {
                updateFlag = false;
                e.printStackTrace();
            }
        }

        return updateFlag;

    }//isUpdateNeeded

}//UpdateChecker
