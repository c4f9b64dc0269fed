/*
 * The constructor stores the call, onPreExecute shows the optional loader, doInBackground sends
 * the request and reads the whole reply, and onPostExecute hides the loader and hands the text to
 * the callback. Like any AsyncTask, an instance can be executed only once. The four-argument
 * constructor passes null params, which makes the request a GET.
 */
package com.bellaro.mediapunjab.webservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bellaro.mediapunjab.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls one action of the news web service off the main thread: a form POST of the given params,
 * or a GET when the task is built without params. The reply text reaches onResult on the UI
 * thread; when the service cannot be reached, answers with an error status or times out, onResult
 * receives "SLOW" instead.
 */
public class Super_AsyncTask extends AsyncTask<Void, Void, String> {

    public interface WebServiceCallBackManager {
        void onResult(String result);
    }

    /**
     * Used for both connecting and each read, so connecting can take up to 30 s and every read up
     * to another 30 s before the call ends as "SLOW".
     */
    static final int TIMEOUT_MILLIS = 30000;

    Context context;
    HashMap<String, String> params;
    String url;
    boolean loadloader;
    WebServiceCallBackManager callBackManager;
    /**
     * Stays null unless loadloader is true, which is why onPostExecute checks it before
     * dismissing.
     */
    ProgressDialog dialog;

    public Super_AsyncTask(Context context, HashMap<String, String> params, String url, boolean loadloader,
                           WebServiceCallBackManager callBackManager) {
        this.context = context;
        this.params = params;
        this.url = url;
        this.loadloader = loadloader;
        this.callBackManager = callBackManager;
    }

    public Super_AsyncTask(Context context, String url, boolean loadloader, WebServiceCallBackManager callBackManager) {
        this(context, null, url, loadloader, callBackManager);
    }

    @Override
    protected void onPreExecute() {
        if (loadloader) {
            dialog = ProgressDialog.show(context, "", "");
            // The dialog is shown with an empty title and message, and is then given the custom
            // progress layout over a transparent background.
            dialog.setContentView(R.layout.progress_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (params != null) {
                StringBuilder body = new StringBuilder();
                // Example: params {q="a b", n=null} give the body q=a+b&n=, with the pairs in the
                // HashMap's order; '&' goes only between pairs.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (body.length() > 0)
                        body.append('&');
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                }
                // Enabling output makes HttpURLConnection send a POST; without params the request
                // stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // For a status of 400 or above this throws an IOException, which ends in the "SLOW"
            // result.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; )
                reply.write(buffer, 0, read);
            in.close();
            // The bytes are decoded as UTF-8, whatever charset the reply declares.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            // Also reached for a malformed url, since MalformedURLException is an IOException.
            return "SLOW";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Runs on the UI thread after the loader is gone, for success and "SLOW" alike.
        callBackManager.onResult(result);
    }
}
