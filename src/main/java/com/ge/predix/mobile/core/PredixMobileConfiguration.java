package com.ge.predix.mobile.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete class used to house system-wide, one-deep, static members.
 */

public class PredixMobileConfiguration
{
    // The app may choose to load its configuration from an on-disk property file (e.g. ./assets/config.properties)
    // or from the application preference data (e.g. Settings), or it may choose to manage its configuration values
    // directly in code; to support these various scenarios, each migratable configuration value in the framework has
    // an associated ConfigurationLocation value. Prior to application boot up, the app may redirect the expected
    // location of any given configuration value from PROPERTIES to PREFERENCES, or from PREFERENCES to PROPERTIES.
    // For consistency sake, app developers should not mix and match PROPERTIES vs. PREFERENCES on an
    // individual-value basis.
    //
    // It is important to note that this configuration flexibility only applies to configuration values associated with
    // the core/platform; app code may use these settings as an example, but is otherwise free to manage its own
    // configuration as desired.
    //
    // Developer should strive for PROPERTIES value to match PREFERENCES value to avoid confusion.

    public static enum ConfigurationLocation
    {
        PROPERTIES,
        PREFERENCES
    }

    /**
     * By default the app document name and version come from the properties file, while the server
     * endpoint and logging level come from preferences.
     */
    public static ConfigurationLocation pmappDocumentNameConfigLocation = ConfigurationLocation.PROPERTIES;

    public static ConfigurationLocation pmappDocumentVersionConfigLocation = ConfigurationLocation.PROPERTIES;

    public static ConfigurationLocation defaultLoggingLevelConfigLocation = ConfigurationLocation.PREFERENCES;

    public static ConfigurationLocation serverEndpointConfigLocation = ConfigurationLocation.PREFERENCES;

    // *************************************************************************************************************

    // The authentication scheme is used to create a grant token for the gateway to support communication
    public static String authenticationScheme = "gepredixgo";
    /**
     * Value used as the grant indicator alongside authenticationScheme.
     */
    public static String authenticationGrantIndicator = "authorization_grant";

    // The primary and default name of the database which houses the mobile data (at /data/*)
    public static String defaultDatabaseName = "pm";

    // The path of the authentication/authorization URL; used internally for determining if the client is authenticated/authorized to continue
    //primary Value: "/pg/session/active"
    public static String authorizationCheckURLPath = "/pg/session/active";

    // The path of the user session URL; used internally to retrieve the current active user session information (and therefore, the database to which the user is associated)
    public static String userSessionURLPath = "/pg/session/active";

    // URL Path to login
    // Primary Value: "/pg/session/create"
    public static String loginURLPath = "/pg/session/create";

    // URL Path to logout
    // Primary Value: "/pg/session/logout"
    public static String logoutURLPath = "/pg/session/logout";

    // Replication URL Path
    // Primary Value: "/pg/data"
    public static String dataReplicationURLPath = "/pg/data";

    // The authorization check status code required to know the mobile app has been properly authorized
    public static Integer authorizationCheckAuthorizedStatusCode = 200;

    // The authorization check status codes regarded as being indicative of an authorized request
    public static List<Integer> authorizationCheckValidStatusCodes = Arrays.asList( 200,302 );

    // The keys as used to parse the server response as a JSONObject from userSessionURLPath
    public static String userSessionDatabaseNameKey = "db";
    /**
     * These three keys are read from the JSON returned by userSessionURLPath. That path defaults
     * to the same one as authorizationCheckURLPath.
     */
    public static String userSessionUsernameKey = "name";
    public static String userSessionAuthenticatedKey = "ok";

    // The keys as used to parse the local _pm deployment metadata document
    public static String pmappDocumentNameKey = "pmapp_name";
    public static String pmappDocumentVersionKey = "pmapp_version";

    // The key name of the web application as used to parse replication filter keys from local _pm deployment metadata document
    public static String pmAppDocumentWebAppNameKey = "starter";

    // The key name of the offline application as used to parse replication filter keys from local _pm deployment metadata document
    public static String pmAppDocumentOfflineAppNameKey = "offline";

    // The key name of the dependencies used to parse offline dependencies from local _pm deployment metadata document
    public static String pmAppDocumentDependenciesKey = "dependencies";

    // The URL subdomain as used to redirect against in case an invalid user session database name has been detected from userSessionURLPath & userSessionDataBaseNameKey
    public static String API_HOST = "pmapi";

    // Default message, used under circumstances where an internal app error has been encountered and we need to notify the user
    public static String seriousErrorDefaultMessage = "A serious error was encountered";

    // Number of times to attempt restarting replication after a failure
    public static int replicationFailureMaxRetryAttempts = 10;

    // Amount of time to wait in between attempts to restart replication after a failure
    public static int replicationFailureRetryRecoveryTime = 300*1000;

    // Path and name of the seriousError.html file to use for the fallback in case the server is unreachable during the initial startup
    public static String seriousErrorPage = "SeriousError.html";

    // Path for where "www" folder will be placed in assets folder 
    public static String wwwFolderName = "www";

    public static String baseAssetFolderPath = null;

    // *************************************************************************************************************

    // The following keys represent the possible keys necessary for
    //  enabling configuration via both app_predix_preferences.xml and config.properties

    public static String loggingLevelConfigKey = "logging_level";

    public static String serverEndpointConfigKey = "server_hostname";


    // Path and name of the configuration properties file (relative to assets directory)

    public static String configurationPropertiesFilename = "config.properties";

    // Cached current server endpoint.

    private static String serverEndpoint = "";
    /**
     * Starts empty, and PredixConnectionManager treats empty like null and skips the server check.
     * The check URL is this value plus authorizationCheckURLPath with no separator added, so the
     * endpoint should carry scheme and host without a trailing slash.
     */
    static String getServerEndpoint() {
        return serverEndpoint;
    }
    static void setServerEndpoint(String endpoint) {
        serverEndpoint = endpoint;
    }

    // *************************************************************************************************************

    // These settings are used to alter the replication behavior of the mobile app

    public static List<Class> additionalBootServicesToRegister = null;

    /**
     * Null until the first append.
     */
    public static List<DBViewDefinition> dataViewDefinitions = null;
    public static void appendDataViewDefinition( DBViewDefinition newView ) {
        // The list is created before the null check, so appending null still leaves an empty,
        // non-null list.
        if( null == dataViewDefinitions ) {
            dataViewDefinitions = new ArrayList<DBViewDefinition>();
        }

        if( null == newView ) {
            return;
        }

        dataViewDefinitions.add( newView );
    }

    /**
     * As a Set, duplicate channels collapse to one entry; null channels are ignored by both append
     * and remove.
     */
    public static Set<String> defaultPullReplicationChannels = new HashSet<String>();
    public static void appendReplicationChannel( String newChannel ) {
        if( null == newChannel ) {
            return;
        }

        defaultPullReplicationChannels.add( newChannel );
    }
    public static void removeReplicationChannel( String channelToRemove ) {
        if( null == channelToRemove ) {
            return;
        }

        defaultPullReplicationChannels.remove( channelToRemove );
    }


    public static Map<String, PushReplicationFilter> pushReplicationFilterDefinitions = new HashMap<String,PushReplicationFilter>();
    /**
     * A null name is ignored but a null filter is stored. Reusing a name replaces the earlier
     * filter.
     */
    public static void addNewFilter( String filterName, PushReplicationFilter newFilter ) {
        if( null == filterName ) {
            return;
        }

        pushReplicationFilterDefinitions.put( filterName, newFilter );
    }
    public static String defaultPushReplicationFilterName;
    public static Map<String,Object> defaultPushReplicationFilterParameters;

    // *************************************************************************************************************

    public static ConfigurationPreferences ConfigurationPreferencesProvider;

    public static BootRestartWorkflowTask additionalBootRestartWorkflow = null;

    // *************************************************************************************************************

    static public void loadConfiguration() {

        // The loader runs first, then the type view is appended. The list is not deduplicated, so
        // each call adds another copy.
        CoreConfigurationLoader.loadConfiguration();

        DBViewDefinition downloadTypeView = new DBViewDefinition() {
            @Override
            public void mapFunction(Map<String, Object> document, DBViewEmitter emitter) {

                if (document.containsKey("type")) {
                    // A document counts as not deleted when _deleted is missing or false. Any
                    // other value type under _deleted fails the Boolean cast.
                    boolean notDeleted = (!document.containsKey("_deleted") || !(Boolean) document.get("_deleted"));
                    if (notDeleted) {
                        String type = (String) document.get("type");
                        String id = (String) document.get("_id");
                        // Key is the type string and value is the document id. For example,
                        // {"type":"asset","_id":"a1"} emits ("asset", "a1").
                        emitter.emit(type, id);
                    }
                }
            }

            @Override
            public String getViewName() {
                return "views/type";
            }

            @Override
            public String getViewVersion() {
                return "1.0";
            }
        };

        PredixMobileConfiguration.appendDataViewDefinition(downloadTypeView);
    }

}
