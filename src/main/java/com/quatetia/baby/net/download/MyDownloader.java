/*
 * Downloads one URL into a temporary file using several ranged GET requests in parallel, then
 * renames the file to its final path. run() reads the content length and calls getDownloaderInfos
 * to size the temp file and split it into threadcount ranges. It then starts one MyThread per
 * range and polls every 250 ms. Each poll sums the progress of all ranges and posts a progress
 * message with the postId code, or an error message with post_Error_Id. Workers share the temp
 * file, each writing only inside its own range, and the volatile runStatus flag. clear() ends both
 * the workers and the polling loop from outside.
 */
package com.quatetia.baby.net.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MyDownloader extends Thread {

    public final static int INIT = 123;
    public final static int DOWNLOADING = 234;
    public final static int PAUSE = 345;

    /**
     * Echoed back in arg2 of every message so the caller can tell downloads apart.
     */
    private int pos = 0;
    /**
     * The what value for progress messages; post_Error_Id is the what value for failures.
     */
    private int postId = 0;
    private int post_Error_Id = 0;
    private int fileSize = 0;
    private final String urlstr;
    private final String localfile;
    private final String tmplocalfile;
    private final int threadcount;
    private Handler mHandler;
    private List<DownloadInfo> infos;
    /**
     * Cleared by clear() and when run() ends. Workers check it after each read, and the poller
     * checks it on each pass.
     */
    private volatile boolean runStatus = true;
    /**
     * Holds every started worker so that clear() can interrupt them.
     */
    private Vector<Thread> currentDownloadVector;

    /**
     * threadcount must be at least 1. With 0, the division in getDownloaderInfos throws inside
     * run's try, and an error message is posted.
     */
    public MyDownloader(String urlstr, String localfile, int threadcount,
            Handler mHandler, int pos, int postId, int post_Error_Id) {
        this.urlstr = urlstr;
        this.localfile = localfile;
        // The workers write the temp path; it is renamed to localfile once every byte is in.
        this.tmplocalfile = localfile + ".MyDraw_Ringtones";
        this.threadcount = threadcount;
        this.mHandler = mHandler;
        this.pos = pos;
        this.postId = postId;
        this.post_Error_Id = post_Error_Id;
        this.currentDownloadVector = new Vector<Thread>(threadcount);
        runStatus = true;
    }

    @Override
    public void run() {
        boolean downStatus = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            // getContentLength() returns -1 when the length is unknown. setLength(-1) then throws,
            // so getDownloaderInfos returns false and an error is posted.
            this.fileSize = conn.getContentLength();
            // This connection is used only to learn the size; each worker opens its own
            // connection.
            conn.disconnect();

            if (getDownloaderInfos()) {
                downStatus = true;
            }
        } catch (Exception ex) {
            downStatus = false;
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (downStatus) {
            download(pos);
            boolean isFinish = true;
            while (isFinish) {
                try {
                    // Progress is sampled every 250 ms, not on every write.
                    sleep(250);
                    int downSize = getCompleteSize();
                    // Computed before the finish check, so the last message reports 100; a
                    // fileSize of 0 throws here and the catch reports the error and ends the loop.
                    int percent = downSize * 100 / fileSize;
                    // Completion requires the summed sizes to equal fileSize exactly; a thread that
                    // gets other than its whole range fails instead.
                    if (fileSize == downSize) {
                        isFinish = false;
                        File file1 = new File(tmplocalfile);
                        File file2 = new File(localfile);
                        // Any existing localfile is deleted first so the rename can take its
                        // place.
                        if (file1.exists()) {
                            Log.e("test", "file1 exists... ");
                            if (file2.exists()) {
                                try {
                                    file2.delete();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            file1.renameTo(file2);
                        }
                    }
                    // This runs on the finishing pass too, so the caller sees 100 after the
                    // rename.
                    if (mHandler != null) {
                        Log.e("test", "getCompleteSize = " + downSize);
                        Message m = mHandler.obtainMessage();
                        m.what = postId;
                        m.arg1 = percent;
                        m.obj = urlstr;
                        m.arg2 = pos;
                        mHandler.sendMessage(m);
                    }
                    // A single failed range ends the whole download. downloadError deletes the
                    // temp file, and the other workers are not stopped here.
                    if (getDownloadStatus()) {
                        downloadError();
                        isFinish = false;
                    }
                    // A stop caused by clear() ends the loop without posting an error message.
                    if (!runStatus) {
                        isFinish = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    downloadError();
                    isFinish = false;
                }
            }
            runStatus = false;
        } else {
            downloadError();
        }
    }
    private void ClearTmpFile() {
        try {
            if (new File(tmplocalfile).exists()) {
                new File(tmplocalfile).delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Posts the error message, with pos and url but no arg1. The temp file is deleted only when a
     * handler is present.
     */
    private void downloadError() {
        if (mHandler != null) {
            ClearTmpFile();
            Message m = mHandler.obtainMessage();
            m.what = post_Error_Id;
            m.arg2 = pos;
            m.obj = urlstr;
            mHandler.sendMessage(m);
        }
    }
    /**
     * Returns true when any range has set downError. A true result means failure, not success.
     */
    private boolean getDownloadStatus() {
        boolean downStatus = false;
        for (int i = 0; i < infos.size(); i++) {
            DownloadInfo info = infos.get(i);
            if (info.downError) {
                downStatus = true;
                break;
            }
        }
        return downStatus;
    }

    /**
     * Sums completeSize over every range. It is valid only after getDownloaderInfos has built
     * infos; before that, infos is null and this throws.
     */
    public int getCompleteSize() {
        int sum = 0;
        for (int i = 0; i < infos.size(); i++) {
            DownloadInfo info = infos.get(i);
            sum += info.getCompleteSize();
        }
        return sum;

    }

    /**
     * Each worker is added to the vector before it starts, so a clear() issued at any point after
     * that can reach it.
     */
    private void download(int pos) {
        MyThread mThread = null;
        if (infos != null) {
            for (DownloadInfo info : infos) {
                mThread = new MyThread(pos, info);
                currentDownloadVector.add(mThread);
                mThread.start();
            }
        }
    }

    /**
     * Sizes the temp file and splits fileSize into threadcount contiguous ranges. It returns false
     * if the file cannot be created or resized.
     */
    public boolean getDownloaderInfos() {
        try {
            Log.e("test", "localfile = " + localfile);
            File savefile = new File(tmplocalfile);
            if (!savefile.exists()) {
                savefile.getParentFile().mkdirs();
                savefile.createNewFile();
            }
            // Setting the length up front lets each worker seek straight to its own offset. An
            // existing temp file is reused and resized.
            RandomAccessFile file = new RandomAccessFile(savefile, "rwd");
            file.setLength(this.fileSize);
            file.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // For example, fileSize 1000 and threadcount 3 give range 333 and the parts 0–332, 333–665
        // and 666–999; the last part takes the remainder. fileSize 2 gives range 0, so the first
        // two parts are 0..-1.
        int range = fileSize / threadcount;
        infos = new ArrayList<DownloadInfo>();
        for (int i = 0; i < threadcount - 1; i++) {
            DownloadInfo info = new DownloadInfo(i * range, (i + 1) * range - 1, 0,
                    this.urlstr, i);
            infos.add(info);
        }
        DownloadInfo info = new DownloadInfo((threadcount - 1) * range, fileSize - 1, 0,
                this.urlstr, threadcount - 1);
        infos.add(info);
        return true;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    /**
     * Synchronized so that two clear() calls do not walk and empty the vector at once.
     */
    public synchronized void clear() {
        runStatus = false;
        for (int i = 0; i < currentDownloadVector.size(); i++) {
            currentDownloadVector.get(i).interrupt();
        }
        currentDownloadVector.clear();
        ClearTmpFile();
    }

    /**
     * Declared as an inner class so each worker reads the downloader's runStatus and tmplocalfile
     * directly.
     */
    public class MyThread extends Thread {
        private final DownloadInfo downInfo;

        private int position = 0;

        public MyThread(int pos, DownloadInfo downInfo) {
            this.position = pos;
            this.downInfo = downInfo;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile threadfile = null;
            InputStream inStream = null;
            // A file smaller than the thread count leaves early threads an empty range to skip.
            if (downInfo.getEndPos() < downInfo.getStartPos()) {
                return;
            }
            try {
                Log.e("test", "downInfo.getStartPos() = " + downInfo.getStartPos()
                        + " downInfo.getEndPos() = " + downInfo.getEndPos()
                        + " downInfo.getCompleteSize() = "
                        + downInfo.getCompleteSize());
                URL url = new URL(downInfo.getUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                // The request resumes at startPos + completeSize. For example, start 333, complete
                // 0 and end 665 gives "bytes=333-665".
                conn.setRequestProperty(
                        "Range",
                        "bytes="
                                + (downInfo.getStartPos() + downInfo
                                        .getCompleteSize()) + "-"
                                + downInfo.getEndPos());
                threadfile = new RandomAccessFile(tmplocalfile, "rwd");
                // The seek matches the requested start, so the received bytes land at their own
                // offsets in the shared file.
                threadfile.seek(downInfo.getStartPos() + downInfo.getCompleteSize());
                inStream = conn.getInputStream();
                // A server that ignores the Range header sends the whole file with 200.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("no partial content: " + conn.getResponseCode());
                }
                byte[] buffer = new byte[1024];
                int offset = 0;
                // When runStatus is false, the buffer just read is dropped rather than written.
                while ((offset = inStream.read(buffer)) != -1 && runStatus) {
                    threadfile.write(buffer, 0, offset);
                    // Only this worker writes its own completeSize; the poller only reads it.
                    downInfo.setCompleteSize(downInfo.getCompleteSize() + offset);
                    Log.e("test",
                            "threadID = " + downInfo.getThreadId() + "pos = " + pos
                                    + " getCompleteSize = "
                                    + downInfo.getCompleteSize());
                }
                // After clear(), a short range is not treated as an error. Otherwise the range
                // 333–665 must end with exactly 333 bytes written.
                if (runStatus && downInfo.getCompleteSize() != downInfo.getEndPos() - downInfo.getStartPos() + 1) {
                    throw new IOException("range ended early");
                }
            } catch (Exception ex) {
                Log.e("test", "threadID = " + downInfo.getThreadId() + " error***********");
                // The failure is picked up on the poller's next pass through getDownloadStatus.
                downInfo.downError = true;
                ex.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    // threadfile is null if the url or connection failed first.
                    if (threadfile != null) {
                        threadfile.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
