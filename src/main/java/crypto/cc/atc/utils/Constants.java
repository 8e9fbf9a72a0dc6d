/*
 * Holds string keys for stored preferences and request fields, plus a portal address.
 */
package crypto.cc.atc.utils;

public class Constants {


    public static final String KEY_HAS_PIN_SET = "true";

    /*
    * KEY_APP_PIN for user selected Pin
    */
    public static final String KEY_APP_PIN = "strPin";

    public static final String REG_URL = "http://www.coin-portal.example";


    /*
    * SHARED PREF KEYS
     */
    public static final String KEY_USER_NAME = "EmailID";
    /**
     * These keys, with KEY_USER_NAME above, name stored user values; AppUtils.doLogout clears all
     * of them except the login type and PIN keys.
     */
    public static final String KEY_USER_ID = "UserID";
    public static final String KEY_PROFILE_IMAGE = "ProfileImage";
    public static final String KEY_LOGIN_TYPE_ID = "LoginTypeID";
    public static final String KEY_PIN = "IsPinSet";
    public static final String KEY_FIRST_NAME = "FirstName";
    public static final String KEY_LAST_NAME = "LastName";
    public static final String KEY_WHITE_LABEL_ID = "WLId";
    public static final String KEY_ZIP_ID = "ZipId";
    public static final String KEY_WHITE_LABEL_DOWN = "WLIdOWN";

    /*
    * KEY_TOTAL_COIN for saved Total Atc Coin from server
    */
    public static final String KEY_TOTAL_COIN = "TotalCoins";
    /**
     * Key names for the transaction status and for login fields; the values are field names, not
     * credentials.
     */
    public static final String KEY_TRANSACTION_STATUS = "status";
    public static final String Password = "Password";
    public static final String LoginId = "LoginId";


}
