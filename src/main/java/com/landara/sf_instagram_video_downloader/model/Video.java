package com.landara.sf_instagram_video_downloader.model;

/**
 * One downloaded file in the list. The type is 0 for a video and 1 for an image.
 */
public class Video {
    private String path;
    private String name;
    private String date;
    private String time;
    private int type;

    /**
     * Date and time are kept as the text given. Nothing here parses or checks them, and type is
     * not limited to 0 or 1.
     */
    public Video(String path, String name, String date, String time, int type) {
        this.path = path;
        this.name = name;
        this.date = date;
        this.time = time;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
