/*
 * Runs one request on a new background thread and posts the outcome to the caller's Handler, which
 * receives it on that Handler's thread. read opens the URL that Request builds, applies its method
 * and the timeouts, and rejects any status other than 200. It returns the body decoded as UTF-8.
 */
package com.evrivo.guard;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request on a thread of its own and always answers the handler: what 1 with the body
 * of the server's answer, what 0 with the exception when there is no answer.
 */
public class HttpEngine
{
    /**
     * Milliseconds, used for both the connect and read timeouts.
     */
    private static final int TIMEOUT = 20000;

    public void execute(final Request request, final Handler handler)
    {
        new Thread("HttpEngine") {
            @Override
            public void run() {
                Message message;
                try {
                    // Any exception from read, including a non-200 status, is caught here and
                    // becomes the failure message.
                    message = Message.obtain(handler, 1, read(request));
                } catch (Exception e) {
                    message = Message.obtain(handler, 0, e);
                }
                message.sendToTarget();
            }
        }.start();
    }

    private static String read(Request request) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.type.method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request; any status but 200, e.g. 204 or 404, throws with
            // the code in its message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Runs in finally, so the connection is released whether reading succeeded or threw.
            connection.disconnect();
        }
    }
}
