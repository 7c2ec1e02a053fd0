package com.landara.sf_instagram_video_downloader.model;

// type 1 requests a refresh of the downloads list
public class MessageEvent {

    /**
     * Only the value 1 is acted on by the shown subscribers; other values are ignored.
     */
    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
