/*
 * The server list is loaded from the data set, or from the bundled serverInfo.txt asset the first
 * time. Each listed server is then probed by downloading its own serverInfo.txt and timing the
 * download. Every line downloaded is added as a ServerInfo, and the measured time is recorded
 * against that server's url. The list is stored in memory and saved after each probe. Servers are
 * tested one after another on the task's background thread, and nothing is reported back to the UI
 * thread.
 */
package com.quatetia.baby.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.baby.RingtoneApp;
import com.quatetia.baby.util.MD5Util;
import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingUtil;
import com.quatetia.baby.util.ServerInfo;
import com.quatetia.baby.util.ServerInfoList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerInfoAsyncTask extends AsyncTask<String, Integer, Object> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Probes one server base url and records how long its serverInfo.txt took to arrive.
     */
    private void testNetwork(String url) {
        // The md5 of the url plus a random 0–9999 suffix names the temp file, so two probes of the
        // same url rarely share it.
        String savePath = RingUtil.getTempFolder() + "/" + MD5Util.getStringMd5(url)
                + (int) (Math.random() * 10000);
        // The file name is appended directly, so a base url needs a trailing slash for
        // serverInfo.txt to become its own path segment.
        String downUrl = url + "serverInfo.txt";
        Log.e("test",
                "ServerTestAsyncTask start url = " + url + " savePath = " + savePath);
        // The list is read again on each probe, so lines added by earlier probes are kept.
        ServerInfoList serverList = RingClassDataSet.getServerInfoList(
                "serverInfo.txt");
        if (serverList == null) {
            serverList = new ServerInfoList("serverInfo.txt");
        }
        if (new File(savePath).exists()) {
            try {
                new File(savePath).delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        long starttime = System.currentTimeMillis();
        boolean downStatus = false;
        HttpURLConnection con = null;
        try {
            // Only spaces are percent-encoded; any other character goes through as written.
            URL conURL = new URL(downUrl.replace(" ", "%20"));
            con = (HttpURLConnection) conURL.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDoInput(true);
            // No request body: with output on, the connection would send a POST.
            con.setDoOutput(false);

            File myFile = new File(savePath);
            if (myFile.exists()) {
                myFile.delete();
            }
            // Creating the file here means an empty file exists even if the connection then fails.
            myFile.createNewFile(); // 创建新文件
            FileOutputStream fos = new FileOutputStream(myFile);
            try {
                InputStream in = con.getInputStream();
                byte temp[] = new byte[4096];
                int numread;
                // Copying stops when read returns 0 or -1.
                while ((numread = in.read(temp)) > 0) {
                    fos.write(temp, 0, numread);
                }
                fos.flush();
            } finally {
                fos.close();
            }
            Log.e("popbook", "down finish...");
            // This is reached only when connecting, copying and closing all succeeded.
            downStatus = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // The measured time covers connecting, downloading and writing the temp file, but not
        // parsing it.
        int ttl = (int) (System.currentTimeMillis() - starttime);
        if (downStatus) {
            BufferedReader br = null;
            String line = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(
                        new File(savePath))));
                // Each line of the downloaded file, blank lines included, becomes one ServerInfo.
                while ((line = br.readLine()) != null) {
                    Log.e("test", "serverInfo = " + line);
                    serverList.addServerInfo(new ServerInfo(line));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            // A failed download records the fixed value 13000 in place of a measured time.
            ttl = 13000;
        }
        Log.e("test", "url =" + url + " ttl = " + ttl);
        // Both successful and failed probes update the url's entry, so every server tested gets a
        // time.
        serverList.setServerInfo(url, ttl);
        // Storing after each probe means results from earlier servers survive a later failure.
        RingClassDataSet.AddObjectData(serverList, "serverInfo.txt");
        RingClassDataSet.SaveObjectData(serverList, "serverInfo.txt");
        // The temp file is removed only after its lines have been read.
        if (new File(savePath).exists()) {
            try {
                new File(savePath).delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected Object doInBackground(String... str) {
        try {
            ServerInfoList serverInfoList = RingClassDataSet.getServerInfoList(
                    "serverInfo.txt");
            if (serverInfoList == null) {
                // The list is read back from the data set after parsing the asset, so
                // parseServerInfo must register it there. Otherwise serverInfoList stays null and
                // no server is tested.
                ServerInfoList.parseServerInfo(RingtoneApp.getInstance().getAssets().open(
                        "serverInfo.txt"));
                serverInfoList = RingClassDataSet.getServerInfoList("serverInfo.txt");
            }
            if (serverInfoList != null) {
                for (int i = 0; i < serverInfoList.infoList.size(); i++) {
                    // testNetwork catches its own download and parse errors, so one unreachable
                    // server does not stop the loop.
                    testNetwork(serverInfoList.infoList.get(i).serverUrl);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object str) {
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
    }
}
