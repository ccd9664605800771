/*
 * Holds one ad placement id out of three kinds. Each setter clears all three fields before storing
 * its own, so after any setter at most one of banner, insert or video is non-null.
 */
package com.elnorix.bean;

public class AdTypeInfo {
    private String banner;
    private String insert;
    private String video;

    public String getBanner() {
        return banner;
    }

    public String getInsert() {
        return insert;
    }

    public String getVideo() {
        return video;
    }

    public void setBanner(String banner) {
        // Clearing first is what makes the fields exclusive: setting banner drops any insert or
        // video stored earlier.
        setNull();
        this.banner = banner;
    }

    public void setInsert(String insert) {
        setNull();
        this.insert = insert;
    }

    public void setNull() {
        this.video = null;
        this.banner = null;
        this.insert = null;
    }

    public void setVideo(String video) {
        setNull();
        this.video = video;
    }
}
