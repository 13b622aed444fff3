/*
 * Holds one worker's part of a download: an inclusive start and end byte, the bytes written so far
 * and an error flag. The range and progress accessors are synchronized because the worker thread
 * updates completeSize while MyDownloader's polling loop reads it. The resume point for a range is
 * startPos + completeSize.
 */
package com.quatetia.baby.net.download;

public class DownloadInfo {
    /**
     * These status codes are plain static fields, not final. Only DOWNLOAD_IDLE is assigned in the
     * code shown.
     */
    public static int DOWNLOAD_START = 100;
    public static int DOWNLOAD_FINISH = 101;
    public static int DOWNLOAD_ERROR = 102;
    public static int DOWNLOAD_CANCEL = 103;
    public static int DOWNLOAD_IDLE = 104;

    private final int thread_id;
    private int startPos;
    private int endPos;
    private int completeSize;
    /**
     * Set to DOWNLOAD_IDLE by the constructor, and no setter exists here to change it.
     */
    private int Down_Status;
    private String url;
    /**
     * Set by the worker thread on failure and polled by MyDownloader; volatile, so the poll sees it.
     */
    public volatile boolean downError = false;

    /**
     * endPos is inclusive, so a range of 0..332 covers 333 bytes. completeSize counts from
     * startPos.
     */
    public DownloadInfo(int startPos, int endPos, int completeSize, String url,
            int thread_id) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeSize = completeSize;
        this.url = url;
        this.thread_id = thread_id;
        this.Down_Status = DOWNLOAD_IDLE;
    }

    public int getDownStatus() {
        return this.Down_Status;
    }

    public int getThreadId() {
        return this.thread_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public synchronized int getStartPos() {
        return startPos;
    }

    public synchronized void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public synchronized int getEndPos() {
        return endPos;
    }

    public synchronized void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public synchronized int getCompleteSize() {
        return completeSize;
    }

    public synchronized void setCompleteSize(int completeSize) {
        this.completeSize = completeSize;
    }

    @Override
    public String toString() {
        // Fields are read without locking, so a value logged during a download may be slightly
        // stale.
        return "DownloadInfo  startPos=" + startPos + ", endPos=" + endPos
                + ", completeSize=" + completeSize + "]";
    }
}
