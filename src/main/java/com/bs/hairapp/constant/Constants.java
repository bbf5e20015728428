/*
 * Central static settings shared across the app: drawable bounds for the star and token icons, and
 * cipher and key-derivation parameters using the standard Java names for AES in CBC mode with
 * PKCS5 padding and for PBKDF2 with HMAC-SHA1. It also holds suffixes appended to file names and
 * the keys of a download map.
 */
package com.bs.hairapp.constant;

import android.graphics.Rect;

public class Constants {

    /* UI configuration */
    public static Rect STAR_IMG_BOUNDS = new Rect(0, 0, 50, 50);
    /**
     * PopupDialog applies these 60x60 bounds to the token icon on its buy button.
     */
    public static Rect TOKEN_IMG_BOUNDS = new Rect(0, 0, 60, 60);

    /* Encryption/decryption */
    public static String ENCRYPTION_METHOD = "AES/CBC/PKCS5Padding";
    public static String SECRET_INSTANCE = "PBKDF2WithHmacSHA1";
    public static String IV = "6018790786280137";
    public static int PSWD_ITER = 10;
    public static int PSWD_LEN = 256;
    public static String SECRET_TEXT = "YOUR_SECRET_TEXT";
    public static String SECRET_SALT = "YOUR_SECRET_SALT";
    public static String SECRET_ALGORITHM = "AES";

    /* File name suffixes */
    public static String TIP_STATUS_FILE_SUFFIX = "-tipStatus";
    public static String RESULT_FILE_SUFFIX = "-results";
    public static String ODD_FILE_SUFFIX = "-odd";

    /* File download map keys */
    public static String DL_MAP_KEY = "date";
    public static String DL_MAP_RACE_KEY = "race";
    public static String DL_MAP_RESULT_KEY = "result";

}
