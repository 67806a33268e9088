/*
 * Groups the app's fixed strings into nested classes by use: user-facing messages, status results,
 * date patterns, preference keys, intent extra keys, API and notification JSON keys, and storage
 * folder names. Every member is a compile-time String constant, so it can sit in a non-static
 * nested class and is reached as Constants.Group.NAME without any instance. The AppConstants
 * results are the values ServiceUtils' download task hands to its listener.
 */
package com.lorrorix.management.utils;

public class Constants {

    public static final String USER_ID = "YOUR_USER_ID";
    public static final String USER_PASSWORD = "YOUR_USER_PASSWORD";
    public static final String MALE = "Male";
    public static final String FEMALE = "Female";

    /**
     * These user-visible texts are literal English strings rather than Android resources, so they
     * are not picked up by resource-based translation.
     */
    public class ToastMessage{
        public static final String ERROR_USERID = "Please enter UserID";
        public static final String ERROR_PASSWORD = "Please enter Password";
        public static final String ERROR_MOBILE = "Please enter mobile number";
        public static final String ERROR_OTP = "Please enter Otp";
        public static final String ERROR_MOBILE_NOTVALID = "Mobile number is not valid";
        public static final String ERROR_OTP_NOTVALID = "Otp is not valid";
        public static final String NOT_AVAILABLE = "Not Available";
        public static final String DOWNLOAD_SUCCESS= "Downloaded Successfully";
        public static final String RESENDING_OTP= "Resending OTP..Please wait.";
        public static final String INVALID_FILE = "Invalid File";
        public static final String FILE_ALREADY_EXISTS = "File Already Exists";
        public static final String REPLACE_MSG = "Do you want to replace?";
        public static final String OPEN_FILE = "Open File";
        public static final String YES = "Yes";
        public static final String NO = "No";
        public static final String CANCEL = "Cancel";
        public static final String OK = "Ok";
        public static final String DOWNLOAD_CANCELLED= "Download Cancelled";
    }
    public class AppConstants{
        /**
         * Begins with a slash, so appending it to a directory path that has no trailing separator
         * gives a child path; the FileStorage names follow the same form.
         */
        public static final String DOWNLOAD_FOLDER = "/Sahodaya";
        /**
         * COMPLETED, CANCELLED and EXCEPTION are the only values the download task in ServiceUtils
         * returns, and each reaches the listener through onServiceResponse.
         */
        public static final String COMPLETED= "Completed";
        public static final String CANCELLED= "Cancelled";
        public static final String EXCEPTION = "Exception";
    }
    /**
     * Patterns in SimpleDateFormat syntax: hh is the 12-hour clock paired with the a marker, HH is
     * 24-hour, MMMM spells the month in full, MMM abbreviates it, and text in single quotes is
     * literal.
     */
    public class ParseTime {
        public static final String MMMM = "MMMM";
        public static final String DD_MMMM_YYYY = "dd MMMM yyyy";
        public static final String DD_MMMM = "dd MMMM";
        public static final String DD_MMM_YYYY = "dd MMM yyyy";
        public static final String DD_MM_YYYY = "dd/MM/yyyy";
        public static final String MM_DD_YYYY= "MM/dd/yyyy";
        public static final String HH_MM_A = "hh:mm a";
        /**
         * Gives the same output as HH_MM_A, since a repeated a still prints a single AM/PM marker;
         * for 14:05 both give 02:05 PM.
         */
        public static final String hh_mm_aa = "hh:mm aa";
        public static final String MMM_YYYY = "MMM-yyyy";
        public static final String MMMM_DD_YYYY = "MMMM dd yyyy";
        public static final String MMMM_DD = "MMMM dd";
        /**
         * SERVER_TIME needs a literal T between date and time, while SERVER_TIME_NEW needs a space
         * and three-digit milliseconds, so text in one layout fails to parse with the other.
         */
        public static final String SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss";
        public static final String SERVER_TIME_NEW = "yyyy-MM-dd HH:mm:ss.SSS";
        public static final String DD_MMM_YYYY_HH_MM_A = "dd MMM yyyy hh:mm a";
        /**
         * The zone is the fixed quoted text IST, so parsing requires that exact text and
         * formatting prints it whatever the actual zone is.
         */
        public static final String E_MMM_DD_HH_MM_SS_Z_YYYY = "E MMM dd HH:mm:ss 'IST' yyyy";
        /**
         * Four digits in 24-hour form with no separator, so 14:05 becomes 1405.
         */
        public static final String HHMM = "HHmm";
        public static final String M = "M";
        public static final String MM = "MM";
        public static final String GMT = "GMT";
        public static final String DAY = "EEEE";
        public static final String TIME_STAMP = "yyyyMMdd";
        public static final String YYYY = "yyyy";
        public static final String MM_DD_YYYY_HH_MM_SS_aa = "MM/dd/yyyy hh:mm:ss aa";
        public static final String YYYY_MM_DD = "yyyy-MM-dd";
        public static final String HH_MM_SS = "HH:mm:ss";

    }

    /**
     * Several key values differ from their field names, for example USR_ID is user_id and PSWD is
     * password, so search by the value when tracing where one is read.
     */
    public class Preference{
        public static final String IS_LOGED_IN = "logged_in";
        public static final String IS_FIRST_HOME = "first_home";
        public static final String VERSION_CODE = "version_code";
        public static final String NOTIFICATION_TOKEN = "notification_token";
        public static final String MOBILE_NUMBER = "mobile_number";
        public static final String LIST_RESPONSE = "list_response";
        public static final String LIST_RESPONSE_SCHOOL = "list_response_school";
        public static final String CLASS_ACTIVITY = "CLASS_ACTIVITY";
        public static final String USER_TYPE = "user_type";
        public static final String SCHOOL = "school";
        public static final String ADDRESS = "address";
        public static final String LOGO_PATH = "logo_path";
        public static final String CURRENT_POSITION = "Position";
        public static final String MAA_ID = "MAA_ID";

        public static final String MDSID = "MDSID";
        public static final String ADID = "ADID";
        public static final String MDID = "MDID";
        public static final String NAME = "Name";
        public static final String USR_ID = "user_id";
        public static final String M_ID = "M_ID";
        public static final String US_ID = "US_ID";
        public static final String USER_ROLE = "USER_ROLE";
        public static final String WORKING_STATUS = "WORKING_STATUS";
        public static final String JOIN_DATE = "JOIN_DATE";
        public static final String PSWD = "password";
    }
    /**
     * Position-named keys that carry no meaning of their own, so what each holds depends on where
     * it is used.
     */
    public class Intent{
        public static final String PARAM1 = "PARAM1";
        public static final String PARAM2 = "PARAM2";
        public static final String PARAM3 = "PARAM3";
        public static final String PARAM4 = "PARAM4";
        public static final String PARAM5 = "PARAM5";
        public static final String PARAM6 = "PARAM6";
    }
    public class Api {
        public static final String RESULT = "result";
        public static final String STATUS = "status";
        public static final String MESSAGE = "message";
        public static final String STUDENTS = "students";

    }
    public class ErrorMessages{
        public static final String NETWORK_ERROR = "Please check your internet connection!";
        public static final String SOMETHING_WRONG = "Oops! something went wrong";
        public static final String PERMISSION_DENIED = "Permission Denied";
        public static final String NON_PURCHASED_PRODUCT = "You are not purchased this product!";
        public static final String COMING_SOON = "Coming Soon";

    }
    /**
     * OSID_NO and SUBJECT_ID keep mixed-case values, which must be matched exactly.
     */
    public class Notification {
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String TYPE = "type";
        public static final String OSID_NO = "OS_IdNo";
        public static final String SUBJECT_ID = "SubjectId";
    }

    public class APIConstants {
        public static final String GET_CLASS = "GET_CLASS";
    }

    public class FileStorage{
        public static final String ASSIGNMENTS = "/SahodayaAssignments";
        public static final String DOWNLOADS = "/SahodayaDownloads";
    }
}
