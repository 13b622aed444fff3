/*
 * Exit screen that is reached from the back key of the other screens. Each visit increments a
 * stored counter. On the first visit it also stores the current time. Once more than a day has
 * passed since that time, it shows a rating dialog a single time instead of an ad. Otherwise it
 * requests an interstitial ad, shows it when loaded, and ends the process when the ad closes or
 * fails to load.
 */
package com.quatetia.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quatetia.baby.util.PreferenceUtil;

import java.util.Calendar;
import java.util.Date;

public class ExitActivity extends Activity {

    private InterstitialAd interstitialAd;
    private static final String ExitPrefName = "ExitPrefName";
    private static final String AppRunTimeKey = "AppRunTimeKey";
    private static final String AppNumKey    = "AppNumKey";
    private static final String AppraiseKey    = "AppraiseKey";
    private Dialog infoDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);

        // Counts how many times this screen has been created; the counter is kept in the
        // "ExitPrefName" preferences across runs.
        int num = PreferenceUtil.getInt(this, ExitPrefName, AppNumKey);
        num++;
        PreferenceUtil.putInt(this, ExitPrefName, AppNumKey, num);
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        long validTimer = 1000*60*60*24;
        long mTimer = getMillis(new Date());
        if(num == 1)
            PreferenceUtil.putString(this, ExitPrefName, AppRunTimeKey, "" + mTimer);
        boolean isShow = PreferenceUtil.getBoolean(this, ExitPrefName, AppraiseKey);
        // The first visit writes this key before it is read, so the parse has a value. Example:
        // first visit at time T and second visit at T plus 25 hours gives num 2 and a gap above
        // validTimer, so the rating dialog replaces the ad.
        long lastTimer = Long.valueOf(PreferenceUtil.getString(this, ExitPrefName, AppRunTimeKey));
        // Ask for a rating once, after more than a day since first run
        if(!isShow && num > 1 && (mTimer - lastTimer) > validTimer){
            quitSystem();
            return;
        }
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(LOG_TAG, "onAdLoaded");
                // The ad is shown from the load callback, so nothing appears until the request
                // succeeds.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(LOG_TAG, "onAdFailedToLoad");
                exit();
                // finish() is followed by System.exit(0), which ends the whole process rather than
                // just this screen.
                System.exit(0);
            }

            @Override
            public void onAdClosed() {
                Log.e(LOG_TAG, "onAdClosed");
                exit();
                System.exit(0);
            }
        });
        loadInterstitial();
    }

    private static final String LOG_TAG = "InterstitialSample";

    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void exit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    public void quitSystem() {
        getPackageManager();
        final String packagename = getPackageName();
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.txt_quit_title))
                .setMessage(getResources().getString(R.string.txt_rate))
                .setIcon(R.drawable.icon)
                .setPositiveButton(getResources().getString(R.string.btn_rate_quit),
                        new DialogInterface.OnClickListener() {
                            // The button labelled with btn_rate_quit only closes the screen.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                exit();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_rate),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+packagename));
                                // With no app store to open the link, the screen still exits.
                                try {
                                    startActivity(marketIntent);
                                } catch (ActivityNotFoundException e) {
                                    Log.e(LOG_TAG, "no activity for " + marketIntent.getData());
                                }
                                exit();
                            }
                        }).show();
        // show() does not block, so the flag is saved as soon as the dialog appears, whatever
        // button is pressed. The dialog therefore appears at most once while preferences persist.
        PreferenceUtil.putBoolean(this, ExitPrefName, AppraiseKey, true);
    }

    /**
     * Converts the date to epoch milliseconds through a Calendar set to that date.
     */
    public static long getMillis(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);  // 设置calendar的日期
        return c.getTimeInMillis();
    }
}
