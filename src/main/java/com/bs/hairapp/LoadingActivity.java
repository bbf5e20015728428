/*
 * Shows a loading screen while startup data is fetched, then opens MainActivity once the premium
 * check and every needed race date download have reported back. onCreate registers a local
 * broadcast receiver for three finish actions, checks connectivity, re-encrypts stored files after
 * an upgrade and requests the app basic info. The basic info handler decides, per race date,
 * whether to download or reuse a stored file, records each date in downloadList, then deletes
 * stored files named after no listed date. Every handler ends in startApp, which checks the shared
 * flags and downloadList before launching.
 */
package com.bs.hairapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bs.hairapp.constant.PremiumType;
import com.bs.hairapp.model.AppBasicInfo;
import com.bs.hairapp.service.DateHelper;
import com.bs.hairapp.util.AppManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoadingActivity extends AppCompatActivity {

    /**
     * Keys are yyyymmdd date strings, which are also stored file name prefixes; a false value
     * blocks startup until that date's finish broadcast sets it to true.
     */
    private Map<String,Boolean> downloadList = new HashMap<>();
    /**
     * Set once the premium broadcast arrives, whether or not it carried a result.
     */
    private boolean isPremiumChecked = false;
    /**
     * Set only after the basic info handler has filled downloadList, so an empty or partial list
     * is not mistaken for finished downloads.
     */
    private boolean isDataChecked = false;

    /**
     * Gate run after each broadcast: launches only if premium is checked, basic info is processed
     * and no downloadList entry is false. Example: premium done, list {A: true, B: false} waits;
     * B's broadcast sets B true and the next call launches.
     */
    protected  void startApp()
    {
        Log.i(getClass().getName(),"startApp()");
        // Starting from isDataChecked means a download finishing before basic info is processed
        // cannot launch early; once it is true, an empty list counts as ready.
        boolean isDataReady = isDataChecked;
        for (String key : downloadList.keySet()) {
            Log.i(getClass().getName(), key + ": " + downloadList.get(key));
            if (!downloadList.get(key)) {
                isDataReady = false;
            }
        }

        if (isPremiumChecked && isDataReady) {
            // switch to MainActivity after loading
            startActivity(new Intent(getBaseContext(), MainActivity.class));
            // Finishing here keeps the loading screen out of the back stack after the switch.
            finish();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A null action becomes an empty string because switching on a null String throws
                // NullPointerException; the empty string matches no case.
                String action = intent.getAction() == null ? "" : intent.getAction();
                AppManager appManager = AppManager.getInstance(context);

                switch(action) {

                    case "msg_app_check_premium_finish":
                        Log.i(getClass().getName(), "MSG_APP_CHECK_PREMIUM_FINISH");
                        if (intent.hasExtra(PremiumType.class.getName())) {
                            // Missing extra falls back to PremiumType.NONE below, so the premium
                            // check always completes.
                            PremiumType result = (PremiumType) intent.getSerializableExtra(PremiumType.class.getName());
                            appManager.setPremium(result);
                        } else {
                            appManager.setPremium(PremiumType.NONE);
                        }

                        isPremiumChecked = true;
                        startApp();
                        break;

                    case "msg_race_date_json_finish":
                        Log.i(getClass().getName(), "MSG_RACE_DATE_JSON_FINISH");

                        if (intent.hasExtra("date")) {
                            String date = intent.getStringExtra("date");
                            Log.i(getClass().getName(), "date: " + date);
                            // The date extra must equal the key written in the basic info handler;
                            // an unknown date is simply added as true.
                            downloadList.put(date, true);
                        }
                        startApp();
                        break;

                    case "msg_app_basic_info_finish":
                        Log.i(getClass().getName(), "MSG_APP_BASIC_INFO_FINISH");

                        // process app basic info
                        if (appManager.getAppBasicInfoJson() != null) {
                            JsonObject basicInfoJson = appManager.getAppBasicInfoJson();
                            if (basicInfoJson != null) {
                                AppBasicInfo basicInfo = new AppBasicInfo(basicInfoJson);
                                Date currentDate = new Date();
                                appManager.checkSubscriptionStatus();

                                // handle download race date data and delete invalid cache data
                                for (int cnt = 0; cnt < basicInfo.getRaceDateList().size(); cnt++) {
                                    Date raceDateDate = DateHelper.strToDate(basicInfo.getRaceDateList().get(cnt).getAsString());
                                    // Reformatting gives one canonical key for downloadList, the
                                    // file lookups and the download request.
                                    String raceDateStr = DateHelper.dateToStr_yyyymmdd(raceDateDate);
                                    Log.i(getClass().getName(), "date: " + raceDateStr);
                                    // Future race dates are downloaded whether or not a stored
                                    // file exists.
                                    if (raceDateDate.after(currentDate)) {
                                        // race date is in future
                                        Log.i(getClass().getName(), "raceDateDate.after(currentDate) download");
                                        downloadList.put(raceDateStr, false);
                                        appManager.getRaceDateJson(DateHelper.strToDate_yyyymmdd(raceDateStr));
                                    } else {
                                        Log.i(getClass().getName(), "race over");

                                        //check file exists or not
                                        boolean isFileExists = appManager.isFilePresent(raceDateStr);
                                        Log.i(getClass().getName(), raceDateStr + (isFileExists ? " is exists" : " is not exists"));
                                        if (isFileExists) {
                                            //check file last modified date
                                            Date dateLastModified = appManager.getFileLastModified(raceDateStr);
                                            Log.i(getClass().getName(), "dateLastModified: " + DateHelper.dateToStr_yyyymmdd(dateLastModified));
                                            // A past race's stored file counts as current only if
                                            // modified after the race date plus one day; e.g. race
                                            // date the 10th gives a cutoff of the 11th, so a file
                                            // modified on the 12th is kept, one modified on the
                                            // 10th is downloaded again.
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(raceDateDate);
                                            c.add(Calendar.DATE, 1);
                                            if (dateLastModified.after((c.getTime()))) {
                                                Log.i(getClass().getName(), "dateLastModified larger than target date - up to date");
                                                downloadList.put(raceDateStr, true);
                                            } else {
                                                Log.i(getClass().getName(), "need to update data -- download ");
                                                downloadList.put(raceDateStr, false);
                                                appManager.getRaceDateJson(DateHelper.strToDate_yyyymmdd(raceDateStr));
                                            }
                                        } else {
                                            Log.i(getClass().getName(), "file not exists download");
                                            downloadList.put(raceDateStr, false);
                                            appManager.getRaceDateJson(DateHelper.strToDate_yyyymmdd(raceDateStr));
                                        }
                                    }
                                }

                                // data checked
                                isDataChecked = true;

                                // Runs after the loop so every date just listed, including ones
                                // still downloading, is protected from deletion.
                                try {
                                    //Delete stored files that match no race date in the download list
                                    String path = getFilesDir().getAbsolutePath();

                                    File directory = new File(path);
                                    if (directory.isDirectory()) {
                                        File[] files = directory.listFiles();
                                        for (File f: files) {
                                            boolean isListed = false;
                                            for (String key : downloadList.keySet()) {
                                                // Prefix matching keeps any file whose name begins
                                                // with a listed date, whatever follows it.
                                                if (f.getName().startsWith(key)) {
                                                    isListed = true;
                                                }
                                            }

                                            if (isListed) {
                                                // contain
                                                Log.i(getClass().getName(), f.getName() + "contain key");
                                            } else {
                                                // not contain, delete file
                                                Log.i(getClass().getName(), f.getName() + "not contain key");
                                                appManager.deleteFile(f.getName());
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // Can launch at once when premium is already checked and every
                                // past date's file was up to date.
                                startApp();
                            }
                        }
                        break;

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg_app_basic_info_finish");
        intentFilter.addAction("msg_race_date_json_finish");
        intentFilter.addAction("msg_app_check_premium_finish");
        // Registered before any request is made so no finish broadcast is missed; onDestroy
        // removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        // Offline, no request is sent, so the screen never advances; the dialog's OK button closes
        // the activity.
        if (isNetworkAvailable()) {
            AppManager appManager = AppManager.getInstance(this);

            // Re-encrypt stored files when upgrading from an older version
            if (isAppUpgraded()) {
                // A failure is logged and startup continues; the stored version is not updated, so
                // the upgrade is tried again on the next launch.
                try {
                    upgradeEncryptMethodForStoredFile();
                    // Stores 16 to match isAppUpgraded, so later launches skip the re-encryption.
                    appManager.setAppVersion(16);
                    Log.i("AppVersion", "Upgrade to version 11. Upgrade old file");
                } catch (Exception e) {
                    Log.e("AppVersion", "Upgrade to version 11. Cannot upgrade old file", e);
                }
            }

            // download app basic info file from server
            AppManager.getInstance(LoadingActivity.this).getAppBasicInfo();
        } else {
            AlertDialog.Builder dialogBuilder;
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getResources().getString(R.string.network_error));
            dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            dialogBuilder.show();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops broadcasts from reaching a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean isAppUpgraded() {
        Log.i("AppVersion", "Current version: 16");
        Log.i("AppVersion", "Previous version: " + AppManager.getInstance(this).getAppPreviousVersion());
        // True when the stored previous version is below 16, e.g. 9 returns true and 16 returns
        // false.
        return 16 > AppManager.getInstance(this).getAppPreviousVersion();
    }

    private void upgradeEncryptMethodForStoredFile() throws Exception {
        AppManager appManager = AppManager.getInstance(this);
        File rootDir = getFilesDir().getAbsoluteFile();
        // Each file in the app files directory is read with the old scheme and rewritten under the
        // same name with the current one; an exception on any file stops the remaining files.
        for (File f : rootDir.listFiles()) {
            Log.i("ende", "Upgrade file encryption: " + f.getAbsoluteFile());
            String fileContent = appManager.readVersion9EncryptedFile(f.getAbsolutePath());
            appManager.createEncryptedFile(f.getName(), fileContent);
        }
    }
}
