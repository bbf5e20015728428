/*
 * Holds one process-wide instance that keeps the app's downloaded JSON state (basic info, the
 * current race date's data, results, tip status and odds), its SharedPreferences settings and its
 * billing and odds services. Background tasks download JSON from cloud storage and save it as
 * encrypted files under the app's files directory, named by race date plus a suffix. They keep the
 * parsed copy in fields and announce each change through local broadcasts that screens listen for.
 * Getters such as getCurrentRaceDate only see what the last download, local load, setter or odds
 * callback stored, so a load must finish (signalled by its broadcast) first.
 */
package com.bs.hairapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKeys;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.bs.hairapp.constant.PremiumType;
import com.bs.hairapp.constant.TipType;
import com.bs.hairapp.model.AppBasicInfo;
import com.bs.hairapp.model.RaceDate;
import com.bs.hairapp.model.RaceTipStatus;
import com.bs.hairapp.service.AndroidBillingService;
import com.bs.hairapp.service.DateHelper;
import com.bs.hairapp.service.GoogleStorageService;
import com.bs.hairapp.service.JcOddService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

import static com.bs.hairapp.constant.Constants.DL_MAP_KEY;
import static com.bs.hairapp.constant.Constants.DL_MAP_RACE_KEY;
import static com.bs.hairapp.constant.Constants.DL_MAP_RESULT_KEY;
import static com.bs.hairapp.constant.Constants.IV;
import static com.bs.hairapp.constant.Constants.ODD_FILE_SUFFIX;
import static com.bs.hairapp.constant.Constants.PSWD_ITER;
import static com.bs.hairapp.constant.Constants.PSWD_LEN;
import static com.bs.hairapp.constant.Constants.RESULT_FILE_SUFFIX;
import static com.bs.hairapp.constant.Constants.SECRET_ALGORITHM;
import static com.bs.hairapp.constant.Constants.SECRET_INSTANCE;
import static com.bs.hairapp.constant.Constants.SECRET_SALT;
import static com.bs.hairapp.constant.Constants.SECRET_TEXT;
import static com.bs.hairapp.constant.Constants.TIP_STATUS_FILE_SUFFIX;
import static com.bs.hairapp.util.Constant.MSG_APP_BASIC_INFO_FINISH;
import static com.bs.hairapp.util.Constant.MSG_RACE_DATE_JSON_FINISH;
import static com.bs.hairapp.util.Constant.MSG_RACE_DATE_JSON_REFRESH;
import static com.bs.hairapp.util.Constant.MSG_RACE_DETAIL_UPDATE;
import static com.bs.hairapp.util.Constant.MSG_RACE_ODD_UPDATE;
import static com.bs.hairapp.util.Constant.MSG_UPDATE_REWARDS_TOKEN;
import static com.bs.hairapp.util.Constant.OFF;
import static com.bs.hairapp.util.Constant.PREF_NAME;

public class AppManager {

    /**
     * Parsed app basic info; null until GetAppBasicInfoTask succeeds, and read by the token,
     * race-update and odds-interval getters.
     */
    private JsonObject appBasicInfoJson;
    /**
     * Current race date's data; replaced by a download, by updateRaceDateJsonAndGetRaceDate or by
     * setRaceDataJson, and its presence gates the premium refresh broadcasts and realtime odds.
     */
    private JsonObject raceDataJson;
    private JsonArray raceResultListJson;
    /**
     * One tip status entry per race, indexed by race number minus one, mirrored in the date's tip
     * status file.
     */
    private JsonArray raceTipStatusListJson;
    /**
     * Latest odds for the current date; set from the local odds file or from each realtime odds
     * callback.
     */
    private JsonObject raceOddJson;
    /**
     * Static, so the preferences loaded when the first instance is built serve every method.
     */
    private static SharedPreferences pref;
    private static AppManager appManager = null;
    private Fragment currentFragment;
    private Context context;
    private PremiumType premium;
    private AndroidBillingService androidBillingService;
    private JcOddService jcOddService;

    /**
     * Private so callers go through getInstance; premium starts at NONE until billing reports
     * otherwise.
     */
    private AppManager(Context context) {
        this.context = context;
        this.premium = PremiumType.NONE;
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.androidBillingService = new AndroidBillingService(context);
        this.jcOddService = new JcOddService(context);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore their
     * context argument and return the instance built with the first one.
     */
    public static synchronized AppManager getInstance(Context context) {
        if (appManager != null) {
            return appManager;
        }
        appManager = new AppManager(context);
        return appManager;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * Acts only when the type actually changes, so repeated billing callbacks with the same status
     * send no broadcasts. Screens are told to refresh only when race data is already loaded.
     */
    public void setPremium(PremiumType premium) {
        //Premium changes, refresh all data in below methods.
        if(!this.premium.equals(premium)) {
            this.premium = premium;
            Log.i("AndroidBillingService", "setPreium to " + premium + "!!!!! and raceData is " + this.raceDataJson);
            if(this.raceDataJson != null) {
                //notify race date update
                Intent intent = new Intent();
                intent.setAction(MSG_RACE_DATE_JSON_REFRESH);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                //notify race detail update
                intent = new Intent();
                intent.setAction(MSG_RACE_DETAIL_UPDATE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    public boolean isPremium() {
        return PremiumType.PREMIUM.equals(this.premium);
    }

    public int getIntPref(String key, int defaultInt) {
        return pref.getInt(key, defaultInt);
    }

    public void setIntPref(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    /**
     * The stored language defaults to 1 (Traditional Chinese) when unset, so device detection runs
     * only when a negative value has been stored; it then maps a locale starting with "cn" to 2,
     * "zh" to 1 and anything else to 0, and saves the result before applying it.
     */
    public void initLocale() {
        int lang = pref.getInt(Constant.PREF_LANGUAGE, 1);
        if (lang < 0) {
            if (Locale.getDefault().toString().startsWith("cn")){
                lang = 2;
            } else if (Locale.getDefault().toString().startsWith("zh")) {
                lang = 1;
            } else
                lang = 0;

            pref.edit().putInt(Constant.PREF_LANGUAGE, lang).apply();
            setLocale(context, lang);
        }
        else
            setLocale(context, lang);
    }

    /**
     * Writes only when the version differs, so getAppPreviousVersion keeps returning the old code
     * until this is called with a new one.
     */
    public void setAppVersion(int version) {
        int previous = pref.getInt(Constant.PREF_VERSION_CODE, -1);
        if (version != previous) {
            pref.edit().putInt(Constant.PREF_VERSION_CODE, version).apply();
        }
    }

    public int getAppPreviousVersion() {
        return pref.getInt(Constant.PREF_VERSION_CODE, -1);
    }

    /**
     * Saves the language only when it changed, then applies whatever is stored.
     */
    public boolean setLocale(Context context, int lang) {
        int previous = pref.getInt(Constant.PREF_LANGUAGE, 1);
        if (previous != lang) {
            pref.edit().putInt(Constant.PREF_LANGUAGE, lang).apply();
        }
        return setLocale(context);
    }

    /**
     * Also replaces the singleton's context with the one passed, so later file access and
     * broadcasts use it. Codes 0, 1 and 2 select US English, Traditional and Simplified Chinese;
     * any other stored code falls back to US English.
     */
    public boolean setLocale(Context context) {
        this.context = context;
        int lang = pref.getInt(Constant.PREF_LANGUAGE, 1);
        Configuration config = new Configuration();
        Locale locale;
        switch (lang) {
            case 0:
                locale = Locale.US;
                break;
            case 1:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 2:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            default:
                locale = Locale.US;
                break;
        }
        // Older platforms lack Configuration.setLocale, so the public locale field is set
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLocale(locale);
        else
            config.locale = locale;
        this.context.getResources().updateConfiguration(config, this.context.getResources().getDisplayMetrics());
        return true;
    }

    /**
     * Returns the same codes as the LANG_ constants, treating unknown codes as English just as
     * setLocale does.
     */
    public String getLocale() {
        int lang = pref.getInt(Constant.PREF_LANGUAGE, 1);
        switch (lang) {
            case 0:
                return "enUs";
            case 1:
                return "zhHk";
            case 2:
                return "zhCn";
            default:
                return "enUs";
        }
    }

    public String getRealtime() {
        return pref.getString(Constant.PREF_REALTIME, OFF);
    }

    /**
     * Compares case-insensitively, so "ON" does not overwrite a stored "on".
     */
    public void setRealtime(String realtime) {
        if (!realtime.equalsIgnoreCase(pref.getString(Constant.PREF_REALTIME, OFF)))
            pref.edit().putString(Constant.PREF_REALTIME, realtime).apply();
    }

    public ArrayList<SkuDetails> getSubProductList() {
        return androidBillingService.getSubProductList();
    }

    public void checkSubscriptionStatus() {
        androidBillingService.checkSubscriptionStatus();
    }

    public void purchaseProduct(Activity activity, String productType, String productId) {
        androidBillingService.purchaseProduct(activity, productType, productId);
    }

    public void testPurchaseProduct(Activity activity) {
        androidBillingService.purchaseProduct(activity, BillingClient.SkuType.SUBS, "premium_monthly");
    }

    /**
     * Returns -1 when basic info has not loaded or lacks the field.
     */
    public int getOddUpdateSecond(){
        if(appBasicInfoJson != null && appBasicInfoJson.has("oddUpdateSeconds")){
            return appBasicInfoJson.get("oddUpdateSeconds").getAsInt();
        }
        return -1;
    }

    public JsonObject getAppBasicInfoJson() {
        return appBasicInfoJson;
    }

    public JsonObject getRaceDataJson() {
        return raceDataJson;
    }

    public void setRaceDataJson(JsonObject raceDataJson) {
        this.raceDataJson = raceDataJson;
    }

    /**
     * send request to google cloud storage to download app basic info
     */
     public void getAppBasicInfo() {
        GetAppBasicInfoTask query = new GetAppBasicInfoTask();
        query.execute();
    }

    /**
     * send request to google cloud storage to download specific date's
     * race data and result in json format
     *
     * @param date the race date
     */
    public void getRaceDateJson(Date date) {
        GetRaceDateJsonTask query = new GetRaceDateJsonTask();
        query.execute(date);
    }

    /*
    Get JsonObject (raceData) + JsonArray (results) + JsonArray (tip status) of current Race Date
     */
    public RaceDate getCurrentRaceDate() {
        // Null until some race data has been loaded; results and tip status may still be null
        // inside the returned RaceDate.
        if (raceDataJson != null) {
            return new RaceDate(raceDataJson, raceResultListJson, raceTipStatusListJson);
        } else {
            return null;
        }
    }

    /*
Get Odd (JsonArray) with given raceNum of current Race Date
 */
    public JsonArray getCurrentRaceOdd(int raceNum) {
        // raceNum is 1-based: race 3 reads raceList[2]; a number past the list's end, or odds not
        // loaded, gives null.
        JsonArray raceList;
        if (raceOddJson != null && raceOddJson.has("raceList")) {
            raceList = raceOddJson.get("raceList").getAsJsonArray();
            if ((raceNum - 1) < raceList.size()) {
                JsonElement raceOdd = raceList.get(raceNum - 1);
                if (raceOdd != null) {
                    return raceOdd.getAsJsonObject().getAsJsonArray("horseOddList");
                }
            }
        }
        return null;
    }
    public String getOddLastUpdateDateStr(){
        if (raceOddJson != null && raceOddJson.has("lastUpdTime")) {
            // Reformats the stored update time for display; null when no odds are loaded.
            return DateHelper.dateToStrLastUpdate(DateHelper.strToDateRaceDateTime(raceOddJson.get("lastUpdTime").getAsString()));
        }
        return null;
    }
    /*
    Get Current Token Number
     */
    public int getToken() {
        // Reads the rewards token count, 0 when never stored.
        return appManager.getIntPref(Constant.PREF_REWARDS_TOKEN, 0);
    }

    /*
    Get Require Token Number of specific type
     */
    public int getTokenRequire(TipType tipType) {
        // Each requirement is stored in basic info as a string; a non-numeric value throws
        // NumberFormatException to the caller, unlike getRaceUpdateMinutes, which falls back to a
        // default.
        AppBasicInfo info = new AppBasicInfo(appBasicInfoJson);
        switch (tipType) {
            case WIN:
                return Integer.parseInt(info.getWinTokenRequire());
            case QQP:
                return Integer.parseInt(info.getQqpTokenRequire());
            case TRC:
                return Integer.parseInt(info.getTrcTokenRequire());
            case QTT:
                return Integer.parseInt(info.getQttTokenRequire());
            default:
                return -1;
        }
    }

    /*
    Get Minutes for race data update
     */
    public int getRaceUpdateMinutes(){
        // Any failure, including basic info not yet loaded, gives a default of 5 minutes.
        AppBasicInfo info = new AppBasicInfo(appBasicInfoJson);
        try {
            return Integer.parseInt(info.getRaceUpdateMinutes());
        } catch (Exception e) {
            return 5;
        }
    }

    /*
    Update current Token Number with increment number
     */
    public void updateToken(int increment) {
        // Read-add-write on the stored count, so a negative increment spends tokens; e.g. 4 stored
        // plus -3 stores 1. Listeners are notified after the write.
        int token = appManager.getIntPref(Constant.PREF_REWARDS_TOKEN, 0);
        appManager.setIntPref(Constant.PREF_REWARDS_TOKEN, token + increment);
        //notify listeners of the token update
        Intent intent = new Intent();
        intent.setAction(MSG_UPDATE_REWARDS_TOKEN);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /* For local storage */

    public RaceDate updateRaceDateJsonAndGetRaceDate(String dateStr){
        // Returns null and leaves all fields untouched when the date's main file is absent.
        // Otherwise each missing sibling file resets its field to null, so data from a previously
        // loaded date does not mix with this one.
        boolean isPresent = isFilePresent(dateStr);
        if (!isPresent)
            return null;
        String json = readEncryptedFile(dateStr);
        raceDataJson = new Gson().fromJson(json, JsonObject.class);
        if(isFilePresent(dateStr+ RESULT_FILE_SUFFIX)) {
            raceResultListJson = getRaceResultJsonArray(readEncryptedFile(dateStr+ RESULT_FILE_SUFFIX));
        }
        else
            raceResultListJson=null;
        if(isFilePresent(dateStr+ TIP_STATUS_FILE_SUFFIX)) {
            raceTipStatusListJson = new Gson().fromJson(readEncryptedFile(dateStr+ TIP_STATUS_FILE_SUFFIX), JsonArray.class);
            Log.i(this.getClass().getName(),"raceTipStatusListJson is " + raceTipStatusListJson);
        }
        else
            raceTipStatusListJson=null;


        Log.i(this.getClass().getName(),"raceResultListJson is " + raceResultListJson);
        if(isFilePresent(dateStr+ ODD_FILE_SUFFIX)){
            raceOddJson = new Gson().fromJson(readEncryptedFile(dateStr+ ODD_FILE_SUFFIX), JsonObject.class);
        }
        else {
            raceOddJson = null;
        }
        Log.i(this.getClass().getName(),"raceOddListJson is " + raceOddJson);
        return new RaceDate(raceDataJson, raceResultListJson, raceTipStatusListJson);
    }

    public void updateRaceTipsJsonAndFile(int raceNumber, RaceTipStatus raceTipStatus){
        // Requires loaded race data and a tip status array with an entry at raceNumber - 1; the
        // status object becomes a JsonObject by serializing and reparsing, and the whole array is
        // rewritten to the date's tip status file.
        String raceDateStr = RaceDateJsonExtractor.getDateStr(raceDataJson);
        Log.i("Checking", raceDateStr+"|"+raceNumber+"|"+ raceTipStatus.toString());
        Gson gson = new Gson();
        JsonObject tipStatusJson = gson.fromJson(gson.toJson(raceTipStatus), JsonObject.class);
        raceTipStatusListJson.set(raceNumber-1,tipStatusJson);
        Log.i("Checking", raceTipStatusListJson.toString());
        createEncryptedFile(raceDateStr+ TIP_STATUS_FILE_SUFFIX, raceTipStatusListJson.toString());
        Log.i("Checking", readEncryptedFile(raceDateStr+ TIP_STATUS_FILE_SUFFIX));
    }

    public void startRealtimeOdd(){
        Log.i("jc","start realtime odd!");
        // Does nothing without race data, because the date, venue and race count come from it.
        if (raceDataJson != null) {
            final String raceDateStr = RaceDateJsonExtractor.getDateStr(raceDataJson);
            String venueStr = RaceDateJsonExtractor.getVenueStr(raceDataJson);
            String raceNoStr = Integer.toString(RaceDateJsonExtractor.getNumOfRace(raceDataJson));
            // Each response is saved to the date's odds file first, then parsed into raceOddJson,
            // then announced, so a listener calling getCurrentRaceOdd on the broadcast sees the
            // new odds.
            jcOddService.startUpdateOdd(getOddUpdateSecond(), raceDateStr, venueStr, "1", raceNoStr, response -> {
                Log.i("jcOdd","Downloaded race date odd json string: " + response.toString());
                createEncryptedFile(raceDateStr+ ODD_FILE_SUFFIX, response.toString());
                raceOddJson = getOddJsonObject(response.toString());
                //notify the UI with odd update.
                Intent oddUpdateIntent = new Intent();
                oddUpdateIntent.setAction(MSG_RACE_ODD_UPDATE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(oddUpdateIntent);

            });
        }
    }

    public void stopRealtimeOdd(){
        jcOddService.stopUpdateOdd();
    }



    /**
     * Decrypts a file in the app's files directory with the Jetpack EncryptedFile scheme and the
     * shared master key. Returns null when the master key is unavailable (empty string, including
     * below Android M), when the file cannot be read or decrypted, or on any other exception.
     */
    public String readEncryptedFile(String fileName) {
        try {
            File encryptedFile = new File(context.getFilesDir() + "/" + fileName);
            String masterKey = createMasterKey();
            if (!masterKey.equals("")) {
                Log.i("ende","mainKey: " + masterKey);

                EncryptedFile encryptedFileObject = new EncryptedFile.Builder(
                        encryptedFile, context, masterKey, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
                        ).build();

                try (InputStream inputStream = encryptedFileObject.openFileInput()) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int nextByte = inputStream.read();
                    while (nextByte != -1) {
                        byteArrayOutputStream.write(nextByte);
                        nextByte = inputStream.read();
                    }

                    byte[] plaintext = byteArrayOutputStream.toByteArray();
                    return new String(plaintext, "UTF-8");
                }
            }
        } catch (Exception e) {
            Log.e("ende","Exception when read" + e.getMessage(),e);
        }
        return null;
    }

    /**
     * Takes a full path rather than a name in the files directory, and decrypts the whole file
     * with decodeBytes instead of EncryptedFile; exceptions go to the caller.
     */
    public String readVersion9EncryptedFile(String filePath) throws Exception{
        File file= new File(filePath);
        return new String(decodeBytes(FileUtils.readFileToByteArray(file)),"UTF-8");
    }

    /**
     * Returns true only after the content is written and the stream closed; false when no master
     * key is available or any step throws.
     */
    public boolean createEncryptedFile(String fileName, String fileContent) {
        try {
            File encryptedFile = new File(context.getFilesDir() + "/" + fileName);
            String masterKey = createMasterKey();
            if (!masterKey.equals("")) {
                Log.i("ende","mainKey: " + masterKey);
                EncryptedFile encryptedFileObject = new EncryptedFile.Builder(
                        encryptedFile, context, masterKey, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
                ).build();
                // EncryptedFile will not open an output stream on an existing file, so an old copy
                // is deleted first to allow overwriting.
                if (encryptedFile.exists()) {
                    encryptedFile.delete();
                }
                OutputStream outputStream = encryptedFileObject.openFileOutput();
                outputStream.write(fileContent.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
                outputStream.close();
                return true;
            }
        } catch (Exception e) {
            Log.i("ende","createEncryptedFile exception!",e);
        }
        return false;
    }

    /**
     * Returns false when the file does not exist or cannot be deleted.
     */
    public boolean deleteFile(String fileName) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        return new File(path).delete();
    }

    public boolean isFilePresent(String fileName) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(path);
        return file.exists();
    }

    /**
     * For a missing file lastModified is 0, so this returns the epoch rather than null.
     */
    public Date getFileLastModified(String fileName) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(path);
        return new Date(file.lastModified());
    }

    /**
     * Results are stored as an object wrapping a "raceList" array; null when that key is absent.
     */
    private JsonArray getRaceResultJsonArray(String json) {
        JsonObject obj = (new Gson()).fromJson(json, JsonObject.class);
        return obj.has("raceList") ? obj.get("raceList").getAsJsonArray() : null;
    }
    private JsonObject getOddJsonObject(String json){
        return (new Gson()).fromJson(json, JsonObject.class);
    }


    /**
     * Decrypts with AES in CBC mode and PKCS5 padding, using a key from getSecretEncoded and a
     * fixed IV from the constants; key or padding errors are thrown to the caller.
     */
    public static byte[] decodeBytes(byte[] encryptedBytes) throws Exception {
        SecretKeySpec keyspec  = new SecretKeySpec(getSecretEncoded(SECRET_TEXT,SECRET_SALT),SECRET_ALGORITHM);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,keyspec,new IvParameterSpec(IV.getBytes()));
        return cipher.doFinal(encryptedBytes);
    }

    /**
     * Derives key bytes with PBEKeySpec from the password, salt, iteration and length constants.
     * On failure it returns an empty array, which SecretKeySpec rejects, so decodeBytes throws
     * instead of decrypting.
     */
    private static byte[] getSecretEncoded(String password, final String salt) {
        try {
            PBEKeySpec pbeKeySpec= new PBEKeySpec(password.toCharArray(), salt.getBytes(),PSWD_ITER,PSWD_LEN);
            SecretKey secretKey = SecretKeyFactory.getInstance(SECRET_INSTANCE).generateSecret(pbeKeySpec);
            return secretKey.getEncoded();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return new byte[]{};
    }

    /**
     * An empty string means no key is available; both file methods check for it and skip file
     * access.
     */
    private String createMasterKey() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return "";
        }
        try {
            return MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Downloads on a background thread and parses in onPostExecute on the main thread, so
     * appBasicInfoJson is only written there.
     */
    private final class GetAppBasicInfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            GoogleStorageService googleStorageService = new GoogleStorageService(context);
            try {
                return googleStorageService.getAppBasicInfo();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                //read doInBackground result - app basic info json
                appBasicInfoJson = (new Gson()).fromJson(json, JsonObject.class);
                // If the download returned null, Gson yields null and this call throws, so the
                // catch clears the field and no finish broadcast is sent.
                Log.i(this.getClass().getName(),"appBasicInfoJson: " + appBasicInfoJson.toString());
                //notify the UI with app basic info load finished.
                Intent finishIntent = new Intent();
                finishIntent.setAction(MSG_APP_BASIC_INFO_FINISH);
                LocalBroadcastManager.getInstance(context).sendBroadcast(finishIntent);
            } catch (Exception e) {
                e.printStackTrace();
                appBasicInfoJson = null;
            }
        }
    }


    /**
     * Downloads a date's race data and result strings in the background and keeps the requested
     * date in the map, so broadcasts name the date asked for even though files are named from the
     * JSON.
     */
    private final class GetRaceDateJsonTask extends AsyncTask<Date, Void, Map<String, String>> {
        @Override
        protected Map<String, String> doInBackground(Date... param) {
            //get param of race date
            final Date date = param[0];
            Log.i("Checking","download json data "+date);
            //query race data and result json
            GoogleStorageService googleStorageService = new GoogleStorageService(context);
            try {
                Map<String, String> map = new HashMap<>();
                map.put(DL_MAP_KEY, DateHelper.dateToStr_yyyymmdd(date));
                map.put(DL_MAP_RACE_KEY, googleStorageService.getRaceDateJson(date));
                map.put(DL_MAP_RESULT_KEY, googleStorageService.getRaceDateResultJson(date));
                return map;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, String> map) {
            try {
                //read doInBackground result - race data json
                String requestedDate = map.get(DL_MAP_KEY);
                // Turns every quoted "Null" in any letter case into an empty string before
                // parsing; for example "name":"NULL" becomes "name":"".
                String raceJson = map.get(DL_MAP_RACE_KEY).replaceAll("(?i)\"Null\"", "\"\"");
                raceDataJson = (new Gson()).fromJson(raceJson, JsonObject.class);
                if (raceDataJson != null) {
                    Log.i(this.getClass().getName(),"raceDataJson: " + raceDataJson.toString());
                    // The file name comes from the date inside the downloaded JSON, not from the
                    // requestedDate.
                    String key = RaceDateJsonExtractor.getDateStr(raceDataJson);
                    createEncryptedFile(key, raceJson);

                    //get race result json array
                    String resultJson= map.get(DL_MAP_RESULT_KEY);
                    Log.i("Checking","result: "+resultJson);

                    // An empty result string clears the results field and writes no result file,
                    // so a date without results keeps none on disk.
                    if (!resultJson.isEmpty()) {
                        //replace Null value
                        resultJson = resultJson.replaceAll("(?i)\"Null\"", "\"\"");
                        raceResultListJson = getRaceResultJsonArray(resultJson);


                        //save result json string to local file
                        createEncryptedFile(key+ RESULT_FILE_SUFFIX, resultJson);
                    }
                    else
                        raceResultListJson=null;

                    // The tip status file is created only once per date, so statuses saved by
                    // updateRaceTipsJsonAndFile survive later re-downloads. A new file gets one
                    // default RaceTipStatus per entry in "racelist"; ten races give ten entries.
                    if(!isFilePresent(key+ TIP_STATUS_FILE_SUFFIX)){
                        JsonArray raceList = null;
                        if(raceDataJson.has("racelist")) {
                            raceList = raceDataJson.get("racelist").getAsJsonArray();
                        }
                        if(raceList != null){
                            List<RaceTipStatus> tipList = new ArrayList<>();
                            for(int i=0;i<raceList.size(); i++){
                                tipList.add(new RaceTipStatus());
                            }
                            String tipStatusJson = new Gson().toJson(tipList);
                            raceTipStatusListJson = new Gson().fromJson(tipStatusJson,JsonArray.class);
                            createEncryptedFile(key+TIP_STATUS_FILE_SUFFIX,tipStatusJson);
                        }
                    }
                    else{
                        raceTipStatusListJson = new Gson().fromJson(readEncryptedFile(key+TIP_STATUS_FILE_SUFFIX),JsonArray.class);
                    }
                }

                //notify race date refresh.
                Intent intent = new Intent();
                intent.setAction(MSG_RACE_DATE_JSON_REFRESH);
                intent.putExtra("date", requestedDate);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                //notify race date load finished.
                Intent finishIntent = new Intent();
                finishIntent.setAction(MSG_RACE_DATE_JSON_FINISH);
                finishIntent.putExtra("date", requestedDate);
                LocalBroadcastManager.getInstance(context).sendBroadcast(finishIntent);

                //notify race detail update
                Intent updateIntent = new Intent();
                updateIntent.setAction(MSG_RACE_DETAIL_UPDATE);
                updateIntent.putExtra("date", requestedDate);
                LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
            } catch (Exception e) {
                e.printStackTrace();
                raceDataJson = null;
            }
        }
    }
}
