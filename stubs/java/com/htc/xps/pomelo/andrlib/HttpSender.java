/*
 * Stand-in for the phone maker's HTTP client of its usage-log library, which the phone carried and
 * no registry serves: posts a packet's bytes with the given headers over HttpURLConnection and
 * reports the status and the sizes sent and received.
 */
package com.htc.xps.pomelo.andrlib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;

class HttpSender {
    public boolean D;
    private final String mUrl;
    private final int mTimeout;

    public static class HttpSenderResult {
        public int statusCode = LogLib$SendResult.CONNECTFAILED.getValue();
        public int uploadedSize;
        public int downloadedSize;
        public byte[] resultBytes;
    }

    public HttpSender(String url, int timeout) {
        mUrl = url;
        mTimeout = timeout;
    }

    public HttpSenderResult connectByPost(byte[] body, Header[] headers) {
        return connectByPost(body, headers, true);
    }

    /** The flag picks one of the maker's two log servers; here both are the one address given. */
    public HttpSenderResult connectByPost(byte[] body, Header[] headers, boolean defaultServer) {
        HttpSenderResult result = new HttpSenderResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(mTimeout);
            conn.setReadTimeout(mTimeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            for (Header h : headers) conn.setRequestProperty(h.getName(), h.getValue());
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            result.uploadedSize = body.length;
            result.statusCode = conn.getResponseCode();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = result.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] chunk = new byte[4096];
                for (int n; in != null && (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            }
            result.resultBytes = buf.toByteArray();
            result.downloadedSize = result.resultBytes.length;
        } catch (Exception e) {
            if (D) Log.d(LogLib.TAG, "connectByPost " + mUrl + " failed: " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
        return result;
    }
}
