package com.zallador.mdrmigration.requests;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.MultiPartRequest;

import java.util.Map;

import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Multipart POST carrying the sid, optional files and optional metadata; the response body is
 * returned as a plain string.
 */
public class ReporterDataPostRequest extends MultiPartRequest<String> {

    private Map<String, Uri> mediaDataList;
    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    private String sid;

    public ReporterDataPostRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, Uri> mediaDataList, String sid) {
        super(Method.POST, url, listener, errorListener);
        this.mediaDataList = mediaDataList;
        this.sid = sid;
        // Parts are added in the constructor, so sid and files always come before any metadata
        // part.
        buildMultipartEntity();
    }

    private void buildMultipartEntity(){
        this.addMultipartParam("sid", "text/plain", sid);
        if(mediaDataList != null){
            for(String partName : mediaDataList.keySet()){
                // Each map key becomes the part name, and the value's path becomes the file path.
                addFile(partName, mediaDataList.get(partName).getPath());
            }
        }
    }

    /**
     * Metadata is added only when a value is given and there is no media map; if files were
     * passed, this call adds nothing.
     */
    public ReporterDataPostRequest setMetadata(String metadata){
        if(metadata != null && mediaDataList == null){
            this.addMultipartParam("metadata", "text/plain", metadata);
        }
        return this;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decoded with the platform default charset and cached with the existing cache entry
        // rather than one built from the response headers.
        return Response.success(new String(response.data), getCacheEntry());
    }
}
