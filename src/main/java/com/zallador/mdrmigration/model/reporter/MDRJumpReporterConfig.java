/*
 * Wraps the upload post entries of a parsed reporter configuration and looks up a URL by name and
 * type, such as NAME_MEDIA with TYPE_HTTPS.
 */
package com.zallador.mdrmigration.model.reporter;

import com.zallador.mdrmigration.xml.ReporterXML;

import java.util.List;

public class MDRJumpReporterConfig {

    public static String TYPE_HTTPS = "https";
    public static String TYPE_HTTP = "http";
    public static String NAME_MEDIA = "media";
    public static String NAME_META = "meta";

    private List<ReporterXML.Reporter.Upload.Post> postList;

    public MDRJumpReporterConfig(ReporterXML xml) {
        postList = xml.reporter.upload.post;
    }

    /**
     * Returns the URL of the first entry matching both strings exactly, or null when none matches.
     */
    public String getURLForNameAndType(String name, String type){
        String url = null;
        for (ReporterXML.Reporter.Upload.Post post : postList){
            if(post.name.equals(name) && post.type.equals(type)){
                url = post.url;
                break;
            }
        }

        return url;
    }
}
