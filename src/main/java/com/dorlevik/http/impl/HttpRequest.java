/*
 * Describes one HTTP call: the Builder collects URL, method (POST by default), form parameters,
 * file parts, JSON text, timeout, multi-valued headers, tag and media type, and build wraps it in
 * an HttpRequest. HttpRequest keeps the Builder itself rather than a copy, so its getters read the
 * Builder's live collections and later changes to the Builder show through. JSON text stays on the
 * Builder; HttpRequest has no getter for it.
 */
package com.dorlevik.http.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private Builder mBuilder;

    public HttpRequest(Builder builder) {
        mBuilder = builder;
    }

    public String getUrl() {
        return mBuilder.getUrl();
    }

    public int getMethod() {
        return mBuilder.getMethod();
    }

    public Map<String, String> getParams() {
        return mBuilder.getParams();
    }

    @Deprecated
    public Map<String, File> getFileParams() {
        return mBuilder.getFileParams();
    }

    public ArrayList<HttpRequest.FileParam> getFileList() {
        return mBuilder.getFileList();
    }

    public long getTimeOutMs() {
        return mBuilder.getTimeOutMs();
    }

    public String getTag() {
        return mBuilder.getTag();
    }

    public String getMediaTypeStr() {
        return mBuilder.getMediaTypeStr();
    }

    public Map<String, ArrayList<String>> getHeaders() {
        return mBuilder.getHeaders();
    }

    public static class Builder {
        private int method = HttpRequest.Builder.Method.POST;
        private String url;
        private Map<String, String> params = new HashMap<>();
        private ArrayList<FileParam> fileList = new ArrayList<>();
        private String jsonParams;
        /**
         * Starts at -1 until setTimeOutMs is called; the setter applies no range check.
         */
        private long timeOutMs = -1;
        private Map<String, ArrayList<String>> headers = new HashMap<>();
        private String tag;
        private String mediaTypeStr;
        @Deprecated
        private Map<String, File> fileParams = new HashMap<>();

        public String getMediaTypeStr() {
            return mediaTypeStr;
        }

        public void setMediaTypeStr(String mediaTypeStr) {
            this.mediaTypeStr = mediaTypeStr;
        }

        public Builder(String url) {
            this.url = url;
        }

        public Builder addParams(String key, String value) {
            // Null keys or values are dropped silently; a repeated key replaces its earlier value
            // because params is a HashMap.
            if (key != null && value != null) {
                this.params.put(key, value);
            }
            return this;
        }

        public Builder addParams(Map<String, String> params) {
            // Unlike the single-pair overload this copies entries with no null checks, so null
            // keys or values get in, and a null map throws NullPointerException.
            this.params.putAll(params);
            return this;
        }

        public Map<String, String> getParams() {
            return params;
        }


        /**
         * Appends rather than replaces: calling it twice with key "Accept" leaves a list of two
         * values, which HeadersInterceptor later joins with ";".
         */
        public HttpRequest.Builder setHeaders(String key, String value) {
            ArrayList<String> contents = this.headers.get(key);
            if (contents == null) {
                contents = new ArrayList<>();
                this.headers.put(key, contents);
            }
            contents.add(value);
            return this;
        }

        public HttpRequest.Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public int getMethod() {
            return method;
        }

        /**
         * setMethod accepts any int, not only these codes.
         */
        public interface Method {
            int DEPRECATED_GET_OR_POST = -1;
            int GET = 0;
            int POST = 1;
            int PUT = 2;
            int DELETE = 3;
            int HEAD = 4;
            int OPTIONS = 5;
            int TRACE = 6;
            int PATCH = 7;
            /**
             * Post params
             */
            int POST_BODY = 8;
        }

        public void setJsonParams(String jsonParams) {
            this.jsonParams = jsonParams;
        }

        public String getJsonParams() {
            return jsonParams;
        }

        public Map<String, ArrayList<String>> getHeaders() {
            return headers;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public long getTimeOutMs() {
            return timeOutMs;
        }

        public void setTimeOutMs(long timeOutMs) {
            this.timeOutMs = timeOutMs;
        }

        public ArrayList<FileParam> getFileList() {
            return fileList;
        }

        public void addFileParams(String key, File file) {
            // A file that does not exist is skipped with no error, whereas the three-argument
            // overload adds the part either way; the part name defaults to the file's own name.
            if (file.exists()) {
                addFileParams(key, file.getName(), file);
            }
        }

        public void addFileParams(String key, String fileName, File file) {
            fileList.add(new FileParam(key, fileName, file));
        }

        @Deprecated
        public Map<String, File> getFileParams() {
            return fileParams;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

    }

    /**
     * One multipart file part; value holds the file name given to addFileParams.
     */
    public static class FileParam {
        public FileParam(String key, String value, File file) {
            this.key = key;
            this.value = value;
            this.file = file;
        }

        public String key;
        public String value;
        public File file;
    }
}
