/*
 * Mutable record of one download: the file name, target directory and source URL, plus the byte
 * counts used for progress.
 */
package com.elnorix;

public class DownloadInfo {
    private String name;
    private String path;
    private String url;
    /**
     * volatile so that a length written by the downloading thread is seen by readers on other
     * threads; contentLen has no such guarantee.
     */
    private volatile long completedLen;
    private long contentLen;

    public DownloadInfo(String name, String path, String url) {
        this.name = name;
        this.path = path;
        this.url = url;
    }

    public long getCompletedLen() {
        return completedLen;
    }

    public long getContentLen() {
        return contentLen;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setCompletedLen(long completedLen) {
        this.completedLen = completedLen;
    }

    public void setContentLen(long contentLen) {
        this.contentLen = contentLen;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
