// Stand-in for ConnectSDK (not served): the media sent to a device: URL, MIME type and title.
package com.connectsdk.core;

public class MediaInfo {

    private final String url;
    private final String mimeType;
    private String title;

    private MediaInfo(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String mediaUrl, String mimeType) {
            info = new MediaInfo(mediaUrl, mimeType);
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        /**
         * Returns the one instance the builder fills, so a later setTitle changes media already
         * built; ConnectSDK's builder makes a new MediaInfo on each build.
         */
        public MediaInfo build() {
            return info;
        }
    }
}
