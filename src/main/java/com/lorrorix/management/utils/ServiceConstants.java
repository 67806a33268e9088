/*
 * Fixed strings for calling the web service: a base address, the names of its functions, and the
 * keys used for POST parameters. Callers of ServiceUtils put these keys into the params HashMap
 * and pass a function name as the api argument.
 */
package com.lorrorix.management.utils;

/**
 * <h1>{@link ServiceConstants}</h1>
 * This class will contain the url constants and all the parameters and function names of the APIs
 */
public class ServiceConstants {

    /**
     * Ends with a slash, so appending a function name such as LOGIN_CHECK gives the full endpoint,
     * the way ServiceUtils builds its request log line.
     */
    public static final String BASE_URL = "https://ams.example/AMS-SERVICES.asmx/";

    // API function names

    public static final String LOGIN_CHECK = "LOGIN_CHECK";
    /**
     * Each value is spelled exactly like its constant name, in upper case with underscores.
     */
    public static final String GET_OTP = "GET_OTP";
    public static final String RESEND_OTP = "RESEND_OTP";
    public static final String VERIFY_OTP = "VERIFY_OTP";
    public static final String SET_PASSWORD = "SET_PASSWORD";
    public static final String FORGOT_PSWD_OTP = "FORGOT_PSWD_OTP";
    public static final String GET_MEMBER_DETAILS = "GET_MEMBER_DETAILS";
    public static final String GET_VERSION = "GET_VERSION";
    public static final String LOAD_MESSAGES = "LOAD_MESSAGES";
    public static final String ADD_UPDATE_MESSAGE = "ADD_UPDATE_MESSAGE";
    public static final String LOAD_DOWNLOADS = "LOAD_DOWNLOADS";
    public static final String ADD_UPDATE_DOWNLOAD = "ADD_UPDATE_DOWNLOAD";
    public static final String SAVE_NEW_TOKEN = "SAVE_NEW_TOKEN";
    public static final String UPDATE_MESSAGE_STATUS = "UPDATE_MESSAGE_STATUS";
    public static final String UPDATE_DOWNLOAD_STATUS = "UPDATE_DOWNLOAD_STATUS";
    public static final String SEND_DOWNLOAD_NOTIFICATION = "SEND_DOWNLOAD_NOTIFICATION";
    public static final String SEND_MESSAGE_NOTIFICATION = "SEND_MESSAGE_NOTIFICATION";

    // API post params

    public static final String PK_ID = "ID";
    /**
     * The key strings are sent exactly as written, and they differ in case and form (Userid,
     * User_Id, Mob, NewStatus).
     */
    public static final String BASE64_STRING_PARAM = "base64string";
    public static final String MDSID_PARAM = "MDSID";
    public static final String OTP_PARAM = "OTP";
    public static final String USER_ID_PARAM = "Userid";
    public static final String PASSWORD_PARAM = "PSWD";
    public static final String MOB_PARAM = "Mob";
    public static final String NEW_STATUS_PARAM = "NewStatus";
    public static final String USER_ID = "User_Id";
    public static final String VERSION_CODE_PARAM = "Version_Code";
    public static final String OS_PARAM = "OS";
    public static final String DEVICE_ID_PARAM = "DeviceID";
    public static final String MDID_PARAM = "MDID";
    public static final String ADID_PARAM = "ADID";
    public static final String NOTIFICATION_PARAM = "Notification";
    public static final String DDID_PARAM = "DDID";
    public static final String TITLE_PARAM = "Title";
    public static final String DES_PARAM = "Des";
    public static final String NDID_PARAM = "NDID";
    public static final String SUBJECT_PARAM = "Subject";
    public static final String TOKEN_PARAM = "Token";
    public static final String DATE_PARAM = "Date";
    public static final String STATUS_PARAM = "Status";
    /**
     * Some keys share a value: PK_ID and PK_ID_PARAM are both ID, and PASSWORD_PARAM and
     * PSWD_PARAM are both PSWD, so a map given both under one value keeps only the later put.
     */
    public static final String PK_ID_PARAM = "ID";
    public static final String PSWD_PARAM = "PSWD";
    public static final String USER_PASSWORD_PARAM = "Password";
    public static final String FILE_NAME_PARAM = "FileName";
    public static final String FILE_PATH_PARAM = "FilePath";

}
