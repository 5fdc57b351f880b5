/*
 * Performs one blocking HttpURLConnection exchange. It sets the timeouts and headers, writes an
 * optional Gson-encoded JSON body, and reads the whole answer into a string. Only then does it
 * post the result to the main looper and disconnect, so the callbacks never touch the connection.
 */
package com.cybetix.almadaplugin.Utility;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one HTTP request on the calling thread (the request classes call it from an AsyncTask)
 * and delivers the outcome on the main looper: a 2xx answer to onSuccess, any other answer or a
 * failed connection to onFailure, and a socket timeout to OnTimeout.
 */
public class HTTPRequestsManager
{
    public interface IRequestCallback
    {
        void onSuccess(String response);
        void onFailure(int responseCode, String errorMessage);
        void OnTimeout();
    }

    /**
     * Used for both the connect timeout and the read timeout, each on its own, so a slow answer
     * can take longer than 15 seconds in all.
     */
    private static final int TIMEOUT_MILLISECONDS = 15000;

    /**
     * Blocks until done, so it must run off the main thread, where Android rejects network I/O;
     * exactly one callback is posted per call.
     */
    public static void SendHTTPRequest(String url, String method, Map<String, String> headers, Map<String, Object> body, final IRequestCallback callback)
    {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        HttpURLConnection connection = null;

        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_MILLISECONDS);

            if (headers != null)
            {
                for (Map.Entry<String, String> header : headers.entrySet())
                {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            if (body != null)
            {
                byte[] json = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
                // Set after the caller's headers, so it replaces any Content-Type they gave.
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream())
                {
                    output.write(json);
                }
            }

            // getResponseCode sends the request if needed and waits for the status line; a timeout
            // here or while reading the body goes to the SocketTimeoutException branch.
            final int responseCode = connection.getResponseCode();
            // Only 200 to 299 count as success: 204 succeeds, usually with an empty body, while
            // 404 or 500 go to onFailure with that code and the error body.
            final boolean success = responseCode >= 200 && responseCode < 300;
            // getErrorStream can be null when the server sent no body; ReadAll turns that into an
            // empty string.
            final String response = ReadAll(success ? connection.getInputStream() : connection.getErrorStream());

            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (success) { callback.onSuccess(response); }
                    else { callback.onFailure(responseCode, response); }
                }
            });
        }
        catch (SocketTimeoutException exception)
        {
            // SocketTimeoutException extends IOException, so it must be caught first; in the other
            // order the code would not compile.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run() { callback.OnTimeout(); }
            });
        }
        catch (final IOException exception)
        {
            // Any other I/O failure, such as no network or a malformed URL, reaches onFailure with
            // code 0; an exception without a message gives the text "null".
            mainHandler.post(new Runnable()
            {
                @Override
                public void run() { callback.onFailure(0, String.valueOf(exception.getMessage())); }
            });
        }
        finally
        {
            // Runs after the post; the callbacks only get the copied string, so closing the
            // connection here does not affect them.
            if (connection != null) { connection.disconnect(); }
        }
    }

    /**
     * Collects all bytes first and decodes them as UTF-8 at the end, so a multi-byte character
     * split across two 4096-byte chunks still decodes whole; the stream is closed in every case.
     */
    private static String ReadAll(InputStream input) throws IOException
    {
        if (input == null) { return ""; }

        try (InputStream stream = input)
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = stream.read(chunk)) != -1)
            {
                buffer.write(chunk, 0, read);
            }
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }
}
