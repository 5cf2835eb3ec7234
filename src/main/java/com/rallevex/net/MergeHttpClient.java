/*
 * Sends a JSON body by HTTP POST on a new background thread and logs the response text. Each
 * doPost call gets its own thread and connection and returns at once without a result. Failures
 * show up only as printed stack traces. The connection is wrapped for Firebase Performance
 * Monitoring so the request is measured.
 */
package com.rallevex.net;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MergeHttpClient {
    private static String TAG = "MergeHttpClient";
    static String getTag() {
        return TAG;
    }

    public static void doPost(String httpUrl, String param) {
        // The network work runs off the calling thread. Nothing is handed back to the caller, and
        // the response that is read is only logged.
        new Thread(() -> {
            Log.i(getTag(), "send:"+httpUrl+"  data:"+param);
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            OutputStream os = null;
            String result = "";
            BufferedReader reader = null;
            try {
                //创建连接
                URL url             = new URL(httpUrl);
                // instrument wraps the connection so Firebase Performance records its timing. The
                // cast to HttpURLConnection holds for http and https URLs.
                urlConnection       = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setRequestMethod("POST");
                // Timeouts are in milliseconds: 15 seconds to connect and 60 seconds to read the
                // response.
                urlConnection.setConnectTimeout(15 * 1000);
                urlConnection.setReadTimeout(60 * 1000);//60 * 1000
                urlConnection.setDoOutput(true); // 发送POST请求必须设置允许输出
                urlConnection.setDoInput(true); // 发送POST请求必须设置允许输入,供获得后台返回的数据
                urlConnection.setRequestProperty("Content-Type","application/json");
                //写入需要提交的json数据
                os = urlConnection.getOutputStream();
                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the decoding of the response below.
                os.write(param.getBytes());
                // getResponseCode sends the request and waits for the status. Only status 200
                // reads the body; any other status leaves result empty.
                int responseCode = urlConnection.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    in = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                    StringBuffer buffer = new StringBuffer();
                    //一行一行的输入
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                        // Each line gets a CRLF appended, so a non-empty body always ends with
                        // CRLF whatever line breaks the server sent.
                        buffer.append("\r\n");
                    }
                    result = buffer.toString();
                    Log.i(getTag(), result);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each resource is closed in its own try, so one failing close does not stop the
                // others or the disconnect.
                if(reader!=null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(os!=null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(in!=null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(urlConnection!=null) {
                    urlConnection.disconnect();
                }
            }
        }).start();

    }
}
