package com.ge.predix.mobile.platform;

import com.ge.predix.mobile.core.PredixMobileConfiguration;

/**
 * Relatively static strings and url information related to the PredixMobileSDK
 * This holds the strings related to all Predix Mobile services
 * Note that this does not configure the App specific parts of the SDK. This is done 
 * in the PredixMobileConfiguration file
 */
public class PredixConstants {
    /* shared constants */
    public static final String API_SCHEME = "http";
    // Throughout this sdk, the tilda character should always reference the
    // local device's logged in user. ie_ user "~/db" refers to this device's
    // logged in
    // user's list of databases. This "~" character also has special handling in
    // the BE. Don't change it.
    // it may appear as a variable input parameter into a service
    public static final String DATABASE_TOKEN = "~";
    /**
     * Scheme for local file URLs; API_SCHEME above is the one Services.baseURL() uses.
     */
    public static final String FILE_SCHEME = "file";

    /**
     * Keys for the details of a serious error: message, route and method.
     */
    public static final String SeriousErrorMessageKey = "e";
    public static final String SeriousErrorRouteKey = "route";
    public static final String SeriousErrorMethodKey = "method";
    /**
     * Keys under which an auth handler result holds cookies and headers.
     */
    public static final String AUTH_HANDLER_COOKIES_KEY = "cookies";
    public static final String AUTH_HANDLER_HEADERS_KEY = "headers";
    /**
     * Mixed case; COOKIE_SYNC_GW_SESSION_KEY below is the all-lowercase form, so case-sensitive
     * lookups need the matching one.
     */
    public static final String SYNC_GATEWAY_COOKIE_KEY = "SyncGatewaySession";

    /* Notifications */
    public static final String REACHABILITY_NOTIFICATION_KEY = "ReachabilityNotification";
    /**
     * REACHABILITY uses camel case while these two use upper snake case, so listeners must copy
     * each name exactly.
     */
    public static final String LIFE_CYCLE_NOTIFICATION_KEY = "APP_LIFE_CYCLE";
    public static final String LOW_MEM_NOTIFICATION_KEY = "LOW_MEM_NOTIFICATION";

    /**
     * Database constants
     */
    public static final class DATABASE {
        /** Replication Types **/
        public static final String REPL_TYPE_PUSH = "push";
        /**
         * Paired with REPL_TYPE_PUSH as the two replication directions.
         */
        public static final String REPL_TYPE_PULL = "pull";

        /** Replication keys **/
        public static final String REPL_STATUS_KEY = "status";
        public static final String REPL_STATUS_CHANGES_COUNT_KEY = "changesCount";
        public static final String REPL_STATUS_COMPLETED_CHANGES_COUNT_KEY = "completedChangesCount";
        public static final String REPL_LAST_ERROR_DESC_KEY = "lastErrorDescription";
        public static final String REPL_LAST_ERROR_CODE_KEY = "lastErrorCode";
        /**
         * Differs from REPL_STATUS_CHANGES_COUNT_KEY; notification payloads use
         * "totalChangesCount".
         */
        public static final String REPL_NOTIFICATION_CHANGES_COUNT_KEY = "totalChangesCount";
        /**
         * Same string as DOCUMENT_TYPE_FIELDNAME.
         */
        public static final String REPL_NOTIFICATION_TYPE_KEY = "type";
        public static final String REPL_PULL_CHANNELS_KEY = "channels";
        public static final String REPL_PUSH_FILTER_KEY = "filter";
        public static final String REPL_PUSH_FILTER_PARAM_KEY = "parameters";
        public static final String REPL_NOTIFICATION_STATUS_KEY = "currentStatus";
        /**
         * Same string as REPL_STATUS_COMPLETED_CHANGES_COUNT_KEY, so status and notification
         * payloads share this key.
         */
        public static final String REPL_NOTIFICATION_COMPLETED_CHANGES_COUNT_KEY = "completedChangesCount";

        /** Attachment keys **/
        public static final String ATTACHMENTS_PATH_KEY = "attachments_path";
        public static final String ATTACHMENTS_DOCUMENT_KEY = "document";

        /** Document keys **/
        public static final String ID_KEY = "_id";
        /**
         * ID_KEY, REVISION_ID_KEY and DOCUMENT_DELETED_FIELDNAME all carry the leading underscore
         * of document metadata fields.
         */
        public static final String REVISION_ID_KEY = "_rev";

        /** Web App Keys **/
        public static final String WEB_APP_PATH = "WebApps";
        public static final String WEB_APP_DOCUMENT_NAME_KEY = "name";

        public static final String DOCUMENT_TYPE_FIELDNAME = "type";
        public static final String DOCUMENT_DELETED_FIELDNAME = "_deleted";

        public static final String DOCUMENT_TYPE_VIEWNAME = "views/type";
        public static final String DOCUMENT_TYPE_VERSION = "1.0";

        /** Doc change notification **/
        public static final String DOC_CHANGED_NOTIFICATION_PREFIX = "DocumentChangedNotification/";
        public static final String DOC_CHANGED_NOTIFICATION_DOC_ID_KEY = "documentID";
        public static final String DOC_CHANGED_NOTIFICATION_REVISION_ID_KEY = "revisionID";
        public static final String DOC_CHANGED_NOTIFICATION_IS_CURRENT_REV_KEY = "isCurrentRevision";
        public static final String DOC_CHANGED_NOTIFICATION_IN_CONFLICT_KEY = "inConflict";
        public static final String DOC_CHANGED_NOTIFICATION_FROM_REP_KEY = "fromReplication";


    }

    /**
     * PredixMobile app constants
     *
     */
    public static final class PMAPP {
        /**
         * Each matching character becomes INVALID_CHAR_REPLACEMENT, e.g. "a.b@c" becomes "a_b_c";
         * '-' stays out of the class because it is SEPARATOR.
         */
        public static final String INVALID_CHAR_REGEX = "[.@#/]"; // Our code
        // uses '-' as
        // a separator.
        // Don't replace
        // with this
        // symbol
        public static final String INVALID_CHAR_REPLACEMENT = "_";

        public static final String SEPARATOR = "-";
        public static final String APP_PREFIX = "app";
        public static final String WEBAPP_PREFIX = "webapp";

        /* app keys used in the array */
        public static final String APP_STARTER_KEY = "starter";
        public static final String APP_STARTER_MAIN_KEY = "main";
        public static final String APP_OFFLINE_KEY = "offline";
        public static final String APP_OFFLINE_SETUP_KEY = "setup";
        public static final String APP_OFFLINE_UPDATE_KEY = "update";
        public static final String APP_DEPENDENCIES_KEY = "dependencies";

    }

    /**
     * HTTP Status response codes
     *
     */
    public static final class HTTP {
        /**
         * Same codes URLResponse has phrases for; a code added here reads "???" there until a
         * phrase is added as well.
         */
        public static final int OK = 200;
        public static final int CREATED = 201;
        public static final int FOUND = 302;
        public static final int TEMPORARY_REDIRECT = 307;
        public static final int BAD_REQUEST = 400;
        public static final int UNAUTHORIZED = 401;
        public static final int FORBIDDEN = 403;
        public static final int NOT_FOUND = 404;
        public static final int METHOD_NOT_ALLOWED = 405;
        public static final int CONFLICT = 409;
        public static final int SERVER_ERROR = 500;
        public static final int NOT_IMPLEMENTED = 501;
        public static final int GATEWAY_TIMEOUT = 504;
        public static final int NOT_SUPPORTED = 505;
    }

    /**
     * HTTP Request Methods
     *
     */
    public static final class HTTP_METHOD {
        public static final String GET = "GET";
        public static final String POST = "POST";
        public static final String PUT = "PUT";
        public static final String DELETE = "DELETE";
        public static final String HEAD = "HEAD";
        public static final String OPTIONS = "OPTIONS";
    }

    /**
     * Status/Error messsages
     *
     */
    public static final class Messages {
        public static final String SERVER_NOT_REACHABLE = "Server cannot be reached.";
        public static final String CONNECTIVITY_FORBIDDEN = "There is no connection to backend! Check your internet connection.";
        public static final String DB_ERROR = "Database error";
        public static final String LAUNCH_ERROR = "Unable to launch webapp";
        public static final String BOOT_ERROR = "boot service got error.";
    }

    /**
     * Predix Mobile backend services.
     */
    public static final class PM_BE {
        /**
         * 20000 ms is 20 seconds.
         */
        public static final int CONNECTION_TIMEOUT = 20000; // in milliseconds
        /**
         * 1000 ms is one second.
         */
        public static final int CONNECTIVITY_CACHE = 1000; // in milliseconds
    }

    /**
     * Service ids
     *
     * These are generally the container for a grouping of services. This
     * container ends up organizing features
     * such as notifications. Predix Mobile respects these "namespaces", but
     * the webapp should not have to.
     *
     */
    public static final class ServiceID {
        /**
         * Each id starts with '/', and Services paths begin with one of them, e.g. BOOT_START_PATH
         * under BOOT.
         */
        public static final String BOOT = "/boot";
        public static final String DB = "/db";
        public static final String CDB = "/cdb";
        public static final String LOG = "/log";
        public static final String CONNECTIVITY = "/connectivity";
        public static final String AUTH = "/auth";
        public static final String WINDOW = "/window";
        public static final String OPENURL = "/openurl";
        public static final String USER = "/user";
        public static final String NOTIFY = "/notify";
        public static final String VERSION = "/version";
        public static final String USER_SETTINGS = "/usersettings";
        public static final String SECURE_STORAGE = "/secstorage";
        public static final String TOUCH_ID = "/touchid";
    }

    /**
     * Services
     *
     * All of the below urls should have the configured BE webapp url prepended
     * to it. It does not include the http:// part nor the FQDN.
     *
     */
    public static final class Services {
        /**
         * Builds the appropriate URL using the location of the server from the configuration file and the scheme variables
         * @return the URL to use as the base URL in construction path/query elements for the server
         */
        public static String baseURL() {
            return String.format("%s://%s", API_SCHEME, PredixMobileConfiguration.API_HOST);
        }

        /** BOOT service **/
        public static final String BOOT_START_PATH = "/boot/start";

        /** DB service **/
        public static final String DB_GET_DOC_PATH = "/db/~/document/";// path +
        // "document/" + docid
        public static final String DB_GET_DOC_BY_TYPE_PATH = "/db/~/type/";
        /**
         * These paths contain DATABASE_TOKEN "~"; those ending in '/' take an id appended
         * directly.
         */
        public static final String DB_ADD_ATTACHMENT_PATH = "/db/~/attachments/";
        public static final String DB_REPLICATION_STATUS_PATH = "/db/~/replication";
        /**
         * Same path as DB_REPLICATION_STATUS_PATH plus a wait query flag.
         */
        public static final String DB_NO_WAIT_INITIAL_REPLICATION_PATH = "/db/~/replication?wait=false";
        public static final String DB_WAIT_INITIAL_REPLICATION_PATH = "/db/~/replication?wait=true";
        public static final String DB_CLOSE_PATH = "/db/close";

        /** AUTH service **/
        public static final String AUTH_START_PATH = "/auth";
        public static final String AUTH_OFFLINE_SETUP_PATH = "/auth/setup";

        /** WINDOW service **/
        public static final String WINDOW_SHOW_WEBAPP_PATH = "/window/pane?webapp=";

        // Other misc constants used to parse BE responses
        public static final String DB_REPLICATION_URL_KEY = "replicationURL";
        /**
         * All lowercase, unlike SYNC_GATEWAY_COOKIE_KEY.
         */
        public static final String COOKIE_SYNC_GW_SESSION_KEY = "syncgatewaysession";
        public static final String DB_ATTACHMENT_URL_KEY = "url";
        public static final String DB_ATTACHMENT_CONTENTTYPE_KEY = "contenttype";
        public static final String DB_ATTACHMENT_NAME_KEY = "name";
        public static final String NOTIFICATION_JS_CB_FUNC_KEY = "script";
        /**
         * Equals DOC_CHANGED_NOTIFICATION_PREFIX without its trailing '/'.
         */
        public static final String NOTIFICATION_DOCUMENT_CHANGE_KEY = "DocumentChangedNotification";
        public static final String NOTIFICATION_DATE_KEY = "date";
        public static final String NOTIFICATION_PROMPT_KEY = "prompt";
        public static final String NOTIFICATION_ADDITIONAL_KEY = "additional";
        public static final String NOTIFICATION_ID_KEY = "notificationId";
        /**
         * java.text date pattern letters; 'T' is quoted as a literal and ZZZZZ is the zone offset.
         */
        public static final String NOTIFICATION_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
        public static final String ATTIME_NOTIFICATION_KEY = "attime";
    }

    /**
     * Keys for version information.
     *
     */
    public static final class VersionInfoKeys {
        public static final String SDKVersion = "predix_mobile_sdk_version";
        public static final String SDKBuildVersion = "predix_mobile_sdk_build_version";
        public static final String AndroidSDKVersion = "predix_mobile_android_sdk_version";
        public static final String AndroidSDKBuildVersion = "predix_mobile_android_sdk_build_version";
        public static final String ApplicationVersion = "application_version";
        public static final String ApplicationBuildVersion = "application_build_version";
        public static final String ApplicationBundleId = "application_bundle_id";
        public static final String ServerHostname = "server_hostname";

        /**
         * Device keys mix case ("device_OS"), unlike the rest, so copy them exactly.
         */
        public static final String DeviceModel = "device_model";
        public static final String DeviceOS = "device_OS";
        public static final String DeviceOSVersion = "device_OS_version";
        public static final String DatabaseVersion = "database_version";
        public static final String Locale = "locale";
    }

    public static final class StringEncoding {
        /**
         * Same string as URLResponse's default encoding.
         */
        public static final String UTF8StringEncoding = "UTF-8";
    }
}
