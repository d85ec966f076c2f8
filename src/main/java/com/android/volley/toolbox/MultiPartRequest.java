package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The project's own Volley request for multipart/form-data bodies: text parts and file parts are
 * sent in the order they were added. Subclasses parse the network response.
 */
public abstract class MultiPartRequest<T> extends Request<T> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Response.Listener<T> listener;
    /**
     * The boundary is built once per request from the clock and random bits, so text in the parts
     * is unlikely to contain it. The builder and the Content-Type header must both use this same
     * value, or the server cannot split the parts.
     */
    private final String boundary = "----MultiPartBoundary" + Long.toHexString(System.currentTimeMillis())
            + Long.toHexString(Double.doubleToLongBits(Math.random()));
    /**
     * Parts are collected here and the whole entity is rebuilt on every getBody call, so the files
     * are read again each time.
     */
    private final MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create().setBoundary(boundary);

    public MultiPartRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Adds a text part.
     *
     * @param name part name
     * @param contentType MIME type of the value, sent with charset UTF-8
     * @param value part content
     */
    public void addMultipartParam(String name, String contentType, String value) {
        entityBuilder.addTextBody(name, value, ContentType.create(contentType, UTF_8));
    }

    /**
     * Adds a file part; the file is read when the body is built.
     *
     * @param name part name
     * @param filePath path of the file on the device
     */
    public void addFile(String name, String filePath) {
        entityBuilder.addPart(name, new FileBody(new File(filePath)));
    }

    @Override
    public String getBodyContentType() {
        // This must name the same boundary the builder writes between the parts.
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * A file that cannot be read fails the request with that error.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entityBuilder.build().writeTo(bos);
        } catch (IOException e) {
            // getBody may declare only AuthFailureError, so the IOException is passed on unchecked
            // with its cause kept.
            throw new IllegalStateException("Multipart body could not be written", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener, the parsed response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
