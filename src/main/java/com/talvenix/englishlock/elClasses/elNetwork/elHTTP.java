package com.talvenix.englishlock.elClasses.elNetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of every request to the word server. post() sends the form body in the background, and the
 * reply text reaches onPostExecute. A failed request hands on an empty text, which the callers'
 * JSON parsing rejects, so their doInSomeError() runs.
 */
public abstract class elHTTP extends AsyncTask<String, Void, String> {
    public static final String LOG_TAG = "elHTTP";

    public void post(String query) {
        execute(query);
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder answer = new StringBuilder();
        try {
            // The server address comes from the setting englishlock.server (a Java system property).
            URL url = new URL(System.getProperty("englishlock.server", "http://localhost:8080/"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(params[0].getBytes("UTF-8"));
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();
            connection.disconnect();
        } catch (IOException e) {
            Log.i(LOG_TAG, "Ошибка запроса: " + e);
            return "";
        }
        return answer.toString();
    }

    public boolean checkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    protected abstract void doInSomeError();
}
