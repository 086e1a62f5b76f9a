/*
 * Builds and sends one HTTP GET or POST through the Apache HttpClient, then keeps the status,
 * reason phrase, headers and body stream for later reads. Callers first add query or form
 * parameters, headers and an optional XML body, then call Execute, which assembles the request and
 * hands it to executeRequest. The body stream stays open after Execute returns.
 * getResponseAsString or getResponseAsBytes drain it and close it, so a body can be read only once
 * per Execute.
 */
package com.lanleria.common.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class RestClient {

    public enum RequestMethod {
        GET, POST
    };

    public static final int DEFAULT_CONNECTION_TIMEOUT_MS = 45000;
    public static final int FAST_CONNECTION_TIMEOUT_MS = 20000;

    /**
     * Shared by both methods: encoded into the query string for GET, sent as a form body for POST.
     */
    private ArrayList<NameValuePair> params;
    private ArrayList<NameValuePair> headers;
    /**
     * When set, only response headers with this name are kept; null keeps them all.
     */
    private String headersFilter;

    private String url;

    private int responseCode;
    private String message;

    /**
     * Stays open after Execute; closeStream closes it and sets it back to null.
     */
    private InputStream responseStream;
    private Header[] responseHeaders;

    /**
     * When non-empty, sent as an application/xml body on POST, replacing any form body built from
     * params; GET ignores it.
     */
    private String postEntity;

    public RestClient(final String url) {

        this.url = url;
        this.params = new ArrayList<NameValuePair>();
        this.headers = new ArrayList<NameValuePair>();
    }

    public void setHeadersFilter(final String headersFilter) {
        this.headersFilter = headersFilter;
    }

    public void AddParam(final String name, final String value) {
        this.params.add(new BasicNameValuePair(name, value));
    }

    public void AddParams(final ArrayList<NameValuePair> params) {
        this.params.addAll(params);
    }

    public void addHeader(final String name, final String value) {
        this.headers.add(new BasicNameValuePair(name, value));
    }

    public void setPostEntity(final String entity) {
        this.postEntity = entity;
    }

    public void Execute(final RequestMethod method) throws Exception {
        this.Execute(method, DEFAULT_CONNECTION_TIMEOUT_MS);
    }

    /**
     * A timeout of 0 falls back to DEFAULT_CONNECTION_TIMEOUT_MS inside executeRequest.
     */
    public void Execute(final RequestMethod method, final int timeoutInMiliseconds) throws Exception {

        switch (method) {

        case GET: {
            // add parameters
            String combinedParams = "";
            if (!this.params.isEmpty()) {
                combinedParams += "?";
                for (final NameValuePair p : this.params) {
                    // Only the value is URL-encoded, not the name. Example: params a=1 and b="x y"
                    // yield "?a=1&b=x+y". The length check below is false only while the string is
                    // the lone "?", so the first pair gets no ampersand.
                    final String currentParam = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
                    if (combinedParams.length() > 1) {
                        combinedParams += "&" + currentParam;
                    } else {
                        combinedParams += currentParam;
                    }
                }
            }

            final HttpGet request = new HttpGet(this.url + combinedParams);
            // addHeader appends, so a caller header with the same name is sent alongside this one
            // rather than replacing it.
            request.addHeader("Cache-Control", "no-cache");

            // add headers
            for (final NameValuePair h : this.headers) {
                request.addHeader(h.getName(), h.getValue());
            }

            executeRequest(request, this.url, timeoutInMiliseconds);
            break;
        }

        case POST: {
            final HttpPost request = new HttpPost(this.url);
            // setHeader replaces any header of the same name, so unlike GET a caller's own
            // Cache-Control overrides this one.
            request.setHeader("Cache-Control", "no-cache");

            // add headers
            for (final NameValuePair h : this.headers) {
                request.setHeader(h.getName(), h.getValue());
            }

            if (!this.params.isEmpty()) {
                request.setEntity(new UrlEncodedFormEntity(this.params, "UTF-8"));
            }
            
            // setEntity keeps only the last entity, so a non-empty postEntity takes the place of
            // the form-encoded params set just above.
            if (this.postEntity != null && this.postEntity.length() > 0) {
            	StringEntity entity = new StringEntity(this.postEntity, "UTF-8");
            	entity.setContentType("application/xml");
            	request.setEntity(entity);
            }

            executeRequest(request, this.url, timeoutInMiliseconds);
            break;
        }
        default:
            break;
        }

    }

    private void executeRequest(final HttpUriRequest request, final String url, final int timeout) throws Exception {

        final BasicHttpParams timedOutParams = new BasicHttpParams();
        // The connect and socket-read timeouts use the same value; example: 0 gives 45000 ms for
        // each.
        HttpConnectionParams.setConnectionTimeout(timedOutParams, timeout == 0 ? DEFAULT_CONNECTION_TIMEOUT_MS : timeout);
        HttpConnectionParams.setSoTimeout(timedOutParams, timeout == 0 ? DEFAULT_CONNECTION_TIMEOUT_MS : timeout);

        // A fresh client per call. It is shut down only on the error paths, since on success the
        // body stream kept below still reads from its connection.
        final HttpClient client = new DefaultHttpClient(timedOutParams);

        try {

            request.setParams(timedOutParams);

            final HttpResponse httpResponse = client.execute(request);
            this.responseCode = httpResponse.getStatusLine().getStatusCode();
            this.message = httpResponse.getStatusLine().getReasonPhrase();

            final HttpEntity entity = httpResponse.getEntity();

            if (this.headersFilter == null) {
            	this.responseHeaders = httpResponse.getAllHeaders();
            } else {
                this.responseHeaders = httpResponse.getHeaders(this.headersFilter);
            }

            // With no entity the field is not assigned here, so it keeps whatever value it held
            // before this call.
            if (entity != null) {
                this.responseStream = entity.getContent();
            }

        } catch (final ClientProtocolException clientProtocolException) {

            // Shutting down here releases the connection before the cause is wrapped in a plain
            // Exception with a fixed message.
            client.getConnectionManager().shutdown();
            throw new Exception("RestClient - Error executing client request.", clientProtocolException);

        } catch (final IOException ioException) {

            client.getConnectionManager().shutdown();
            throw new Exception("RestClient - Error executing client request.", ioException);
        }
    }

    public InputStream getResponseStream() {
        return this.responseStream;
    }

    /**
     * Returns null when there is no body. The finally closes and clears the stream, so a second
     * call also returns null.
     */
    public String getResponseAsString() {

        try {

            return this.responseStream == null ? null : RestClient.convertStreamToString(this.responseStream);

        } finally {

            closeStream();
        }
    }

    public byte[] getResponseAsBytes() {

        try {

            if (this.responseStream != null) {

                // Copies the whole body in 1024-byte chunks; a read error is logged and yields
                // null instead of partial bytes.
                final ByteArrayOutputStream output = new ByteArrayOutputStream();

                final byte[] buffer = new byte[1024];
                int bytesRead;

                while ((bytesRead = this.responseStream.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }

                output.flush();
                return output.toByteArray();

            } else {

                return null;
            }

        } catch (final Exception e) {

            Log.e("Rest", "Error converting stream to byte array", e);
            return null;

        } finally {

            closeStream();
        }
    }

    public Header[] getResponseHeaders() {
        return this.responseHeaders;
    }
    
    public void closeStream() {

        // Setting the field to null after close makes repeated calls do nothing; a failing close
        // is ignored and leaves the field set.
        try {

            if (this.responseStream != null) {

                this.responseStream.close();
                this.responseStream = null;
            }

        } catch (final Exception ex) {}
    }

    private static String convertStreamToString(final InputStream instream) {

        // Decodes with the platform default charset. Lines are joined with \n and no trailing
        // newline, so "a\r\nb\n" becomes "a\nb". A read error is logged and the text read so far
        // is returned.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
        final StringBuilder sb = new StringBuilder();

        String nextLine = null;

        try {

            while ((nextLine = reader.readLine()) != null) {

                if (sb.length() > 0) {
                    sb.append("\n");
                }

                sb.append(nextLine);
            }

        } catch (final Exception e) {
            Log.e("Rest", "Error converting stream to string", e);
        }

        return sb.toString();
    }

    /**
     * Holds the status line's reason phrase, which is set for every response, successful ones too.
     */
    public String getErrorMessage() {
        return this.message;
    }

    /**
     * Stays 0 until a request completes.
     */
    public int getResponseCode() {
        return this.responseCode;
    }
}
