/*
 * Runs a per-user Couchbase Lite store behind DBManager: documents, views, attachments, in-process
 * REST calls and replication with a remote URL. Public asynchronous methods queue work on a
 * two-thread executor, which calls a private synchronous counterpart that resolves the database
 * ("~" meaning the configured default) through doActionOnDatabase or doActionOnDocument and hands
 * a DBTask result to the callback. Calls must follow setupManager, then createDatabase, then
 * setupReplication. One shared replication listener turns the initial one-shot pull into a
 * continuous one, pauses both replicators after repeated errors and posts notifications;
 * reachability and low-memory notifications pause, resume or restart replication.
 */
package com.ge.predix.mobile.core;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.Context;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.Manager;
import com.couchbase.lite.NetworkReachabilityManager;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.router.Router;
import com.couchbase.lite.router.RouterCallbackBlock;
import com.couchbase.lite.router.URLConnection;
import com.couchbase.lite.storage.SQLiteStorageEngineFactory;
import com.couchbase.lite.util.Log;
import com.ge.predix.mobile.core.notifications.DatabaseDownloadNotification;
import com.ge.predix.mobile.core.notifications.DocumentChangedNotification;
import com.ge.predix.mobile.core.notifications.InitialReplicationCompleteNotification;
import com.ge.predix.mobile.core.notifications.LowMemoryNotification;
import com.ge.predix.mobile.core.notifications.ReachabilityWatcherNotification;
import com.ge.predix.mobile.core.notifications.ReplicationCompleteNotification;
import com.ge.predix.mobile.core.notifications.ReplicationPauseNotification;
import com.ge.predix.mobile.core.notifications.ReplicationResumeNotification;
import com.ge.predix.mobile.enums.ReachabilityStatus;
import com.ge.predix.mobile.exceptions.FeatureNotImplementedException;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.URLRequest;
import com.ge.predix.mobile.network.URLResponse;
import com.ge.predix.mobile.network.URLResponseCallback;
import com.ge.predix.mobile.platform.NotificationBase;
import com.ge.predix.mobile.platform.PlatformContext;
import org.apache.commons.io.FileUtils;
import com.ge.predix.mobile.util.ImmutableMap;
import com.google.common.eventbus.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * One object holds the Manager, the two replicators and the replication flags for the whole
 * process; defaultInstance hands out the shared one. Most fields are read and written both from
 * the executor's worker threads and from Couchbase Lite listener callbacks.
 */
class PredixCouchbaseManager implements DBManager {
	
	/**
	 * Both keys are read from the PROPERTIES configuration once, when the shared replication
	 * listener is first built, so changing them later has no effect on that listener.
	 */
	static final String USE_ROBUST_INITIAL_REPLICATION_DETECTION_KEY = "useRobustInitialReplicationDetection";
	static final String ROBUST_INITIAL_REPLICATION_DETECTION_ATTEMPTS_KEY = "robustInitialReplicationDetectionAttempts";
	
	/**
	 * Only used by generateNameID to name data attachments that arrive without a name.
	 */
	private final Random random = new Random();
	private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Two core and two maximum threads over an unbounded queue: at most two queued actions run at
	 * once and the rest wait in order. Because two actions can overlap, a callback for one request
	 * may run before the callback of an earlier one.
	 */
	private final ThreadPoolExecutor executorService = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, queue);
	/**
	 * Last replication status seen by the listener, used only to decide when to write trace logs.
	 * Push and pull events both update it, so alternating events from the two replicators each
	 * count as a change.
	 */
	protected Replication.ReplicationStatus lastState;
	/**
	 * Created on the first defaultInstance call and returned by every later call.
	 */
	private static PredixCouchbaseManager instance;

	private Context context;
	private Manager manager;
	/**
	 * Continuous once setupReplication has run; reconfigured in place on resume and low-memory
	 * events.
	 */
	protected Replication pushReplication;
	/**
	 * Starts as a one-shot replicator and is replaced by a new continuous one once initial
	 * replication is verified, or when channels change.
	 */
	protected Replication pullReplication;

	/**
	 * Points Couchbase Lite at a subdirectory of the platform files directory named after the
	 * user, so each user gets a separate store. Every other method simply forwards to the platform
	 * context.
	 */
	private class DBManagerContext implements Context {
		String user;
		PlatformContext baseContext;
		File file;

		public DBManagerContext(String user, PlatformContext baseContext) {
			this.baseContext = baseContext;
			this.user = user;
		}

		@Override
		public File getFilesDir() {
			// The directory is built once and cached, so the base files directory is read only on
			// the first call. Example: base directory F and user "u1" give F/u1; setupManager
			// compares against this value to detect a repeat setup for the same user.
			if (this.file == null) {
				this.file = new File(this.baseContext.getFilesDir(), this.user);
			}
			return this.file;
		}

		@Override
		public File getTempDir() {
			return this.baseContext.getTempDir();
		}

		@Override
		public void setNetworkReachabilityManager(
			NetworkReachabilityManager networkReachabilityManager) {
			this.baseContext.setNetworkReachabilityManager(networkReachabilityManager);
		}

		@Override
		public NetworkReachabilityManager getNetworkReachabilityManager() {
			return this.baseContext.getNetworkReachabilityManager();
		}

		@Override
		public SQLiteStorageEngineFactory getSQLiteStorageEngineFactory() {
			return this.baseContext.getSQLiteStorageEngineFactory();
		}

		@Override
		public String getUserAgent() {
			return this.baseContext.getUserAgent();
		}
	}

	/**
	 * Turns database change events into DocumentChangedNotification posts for documents that have
	 * a registered listener. It is registered by setupDatabase.
	 */
	private class DBManagerDatabaseChangeListener implements
		Database.ChangeListener {
		@Override
		public void changed(Database.ChangeEvent event) {
			if (event == null) {
				PredixSDKLogger
					.error("Database change listener called with null event.");
				return;
			}
			List<DocumentChange> changes = event.getChanges();
			// One event may carry several changes; each is checked and posted on its own, so a
			// batch of three watched documents yields three notifications.
			for (DocumentChange change : changes) {
				String docId = change.getDocumentId();

				// only create a document notification if somebody is actually
				// listening for document changes
				if (notifyServiceHasListenerForDocument(docId)) {
					// using immutable map to make sure no one switches out the
					// map for bogus data
					Map<String, Object> docChangeData = new ImmutableMap<String, Object>()
						.of("documentID", docId, "revisionID",
							change.getRevisionId(), "isCurrentRevision",
							change.isCurrentRevision(), "inConflict",
							change.isConflict(), "fromReplication",
							(change.getSource() != null));

					// fromReplication in the payload is true when the change carries a source, and
					// false for a change made locally.
					DocumentChangedNotification documentChangedNotification = new DocumentChangedNotification(
							docId, docChangeData);
					postNotification(documentChangedNotification);
				}
			}
		}
	}

	/**
	 * A single instance is attached to every replicator this class configures, so its counters and
	 * the outer lastState cover push and pull together. It is built lazily by
	 * getReplicationChangeListener and kept for the life of the manager object, across close and
	 * setup.
	 */
	private class DBManagerReplicationChangeListener implements
			Replication.ChangeListener {

		/**
		 * Number of extra one-shot pulls already started by verifyOneShotReplicationComplete. It
		 * is never reset, so used attempts stay used for the life of this listener.
		 */
		int robustAttemptCount = 0;
		Boolean useRobustInitialReplicationDetection = false;
		/**
		 * Default when robust detection is on but no attempt count is configured or the value does
		 * not parse as an integer.
		 */
		int maxRobustAttempts = 1;
		/**
		 * Counts error events from either replicator since the last pause. Events without an error
		 * leave it unchanged.
		 */
		private int continuousReplicationError;

		/**
		 * Reads both settings once. Boolean.parseBoolean accepts only "true" in any letter case,
		 * so "TRUE" enables robust detection and "yes" does not.
		 */
		DBManagerReplicationChangeListener() {
			String useRobust = CoreConfigurationLoader
				.getConfigurationItem(
					PredixMobileConfiguration.ConfigurationLocation.PROPERTIES,
					USE_ROBUST_INITIAL_REPLICATION_DETECTION_KEY);
			String robustAttempts = CoreConfigurationLoader
				.getConfigurationItem(
					PredixMobileConfiguration.ConfigurationLocation.PROPERTIES,
					ROBUST_INITIAL_REPLICATION_DETECTION_ATTEMPTS_KEY);

			if ((useRobust != null) && Boolean.parseBoolean(useRobust)) {
				this.useRobustInitialReplicationDetection = true;
				if (robustAttempts != null) {
					try {
						// A value of 0 or less means verifyOneShotReplicationComplete reports
						// success at once, since the attempt count can never be below it.
						this.maxRobustAttempts = Integer.parseInt(robustAttempts);
					} catch (NumberFormatException nfe) {
						PredixSDKLogger
							.trace("Use robust initial replication detection configured, but no attempts configured; using default of 1");
					}
				}
			}
		}

		@Override
		public void changed(Replication.ChangeEvent event) {
			// A null event posts nothing and does not touch the error counter.
			if (event == null) {
				PredixSDKLogger
					.error("Replication change listener called with null event.");
				return;
			}

			/*
			 * If replication is erroring
			 * and this is the iteration that has many errors
			 * then pause replication and notify the user,
			 * so they see the failure on the screen
			 */
			if (event.getError() != null &&
					++continuousReplicationError >= PredixMobileConfiguration.replicationFailureMaxRetryAttempts) {
				// the count starts again for the replication that resumes after the pause
				continuousReplicationError = 0;
				// The counter is pre-incremented, so if replicationFailureMaxRetryAttempts were 3,
				// the third error event pauses replication. Such an event returns here and posts
				// no download or completion notification.
				handleReplicationError();
				return;
			}

			// The shared listener sees both replicators, so the direction is read from the event's
			// source on each call.
			String direction = event.getSource().isPull() ? "pull" : "push";

			Map<String, Object> replicationData = new ImmutableMap<String, Object>()
				.of("type", direction,
					"totalChangesCount", event.getChangeCount(),
					"completedChangesCount", event.getCompletedChangeCount(),
					"currentStatus",
					PredixCouchbaseManager.replicationStatusToString(event
						.getSource().getStatus()));

			// When the event has an error, the map comes back as a new HashMap copy with
			// lastErrorDescription and lastErrorCode added; without one, the original map is
			// returned.
			replicationData = PredixCouchbaseManager
				.addErrorDataToReplicationStatusMap(replicationData,
					event.getError());

			// Logging happens only when the status differs from the last one seen, to keep trace
			// output to one entry per transition.
			if (event.getSource().getStatus() != lastState) {
				lastState = event.getSource().getStatus();
				PredixSDKLogger.trace(this, "Replication update:"
						+ replicationData);
				PredixSDKLogger.trace(this, "Replication transition:"
						+ event.getTransition());
				if (event.getTransition() != null) {
					PredixSDKLogger.trace(this, "Replication trigger:"
							+ event.getTransition().getTrigger());
					PredixSDKLogger.trace(this, "Replication source:"
							+ event.getTransition().getSource());
					PredixSDKLogger.trace(this, "Replication destination:"
							+ event.getTransition().getDestination());
				}
			}

			// Set by either branch below; as a single flag it yields at most one completion
			// notification per event.
			boolean sendReplicationComplete = false;

			/*
			 * Check to make sure that we have a successful one-shot before issuing
			 * the notification. Once it passes the checks, the complete notification
			 * is sent for every idle or stopped status afterwards.
			 */
			if (!hasReplicatedFirstTime && event.getSource().isPull()
				&& (event.getSource().getStatus() == Replication.ReplicationStatus.REPLICATION_STOPPED)) {

				// Only a stopped pull can end initial replication. If verification fails, the
				// method has already started a fresh one-shot pull whose stop will arrive here
				// again.
				if (verifyOneShotReplicationComplete()) {
					// Start the continuous pull replication configured as a continuous replication
					hasReplicatedFirstTime = true;
					postNotification(new InitialReplicationCompleteNotification());
					// The finished one-shot leaves the listener before the continuous pull is
					// built on the same local database and remote URL. configureReplicator
					// attaches the listener to the new one. The field is assigned directly rather
					// than through setPullReplication, so hasReplicatedFirstTime stays true.
					Replication replication = event.getSource();
					replication.removeChangeListener(getReplicationChangeListener());
					pullReplication = configureReplicator(replication
							.getLocalDatabase().createPullReplication(replication.getRemoteUrl()), true);
					pullReplication.start();

					sendReplicationComplete = true;
				}
			}

			// After initial replication, any idle or stopped event from either replicator counts
			// as complete, so a continuous push going idle also posts a completion notification
			// with direction "push".
			if (hasReplicatedFirstTime
				&& (event.getSource().getStatus() == Replication.ReplicationStatus.REPLICATION_IDLE
					|| event.getSource().getStatus() == Replication.ReplicationStatus.REPLICATION_STOPPED)) {
				sendReplicationComplete = true;
			}

			if (sendReplicationComplete) {
				postNotification(new ReplicationCompleteNotification(direction));
			}

			// This notification will send status updates every time even if it isn't done yet from a replication standpoint
			DatabaseDownloadNotification ddn = new DatabaseDownloadNotification();
			// The payload holds type, totalChangesCount, completedChangesCount, currentStatus and,
			// when present, the error fields.
			ddn.setPayload(replicationData);
			postNotification(ddn);
		}

		/**
		 * Stops both replicators, posts a pause notification and schedules a resume task. The task
		 * reads the fields when it runs, so it starts whichever replicators are current at that
		 * time.
		 */
		private void handleReplicationError() {

			final ReplicationPauseNotification rpn = new ReplicationPauseNotification();
			final ReplicationResumeNotification rrn = new ReplicationResumeNotification();
			// a resume still pending from an earlier pause is replaced by this one
			invalidateFailureTimer();

			// Pause
			pullReplication.stop();
			pushReplication.stop();
			postNotification(rpn);

			// Resume later
			replicationFailureResumeTimer = new TimerTask() {
				@Override
				public void run() {
					// Resume and notify
					pullReplication.start();
					pushReplication.start();
					postNotification(rrn);
				}
			};
			// The delay is passed to Timer.schedule in milliseconds. Each pause creates a new
			// Timer; the task is kept in replicationFailureResumeTimer so invalidateFailureTimer
			// can cancel it before it runs.
			new Timer().schedule(replicationFailureResumeTimer, PredixMobileConfiguration.replicationFailureRetryRecoveryTime);
		}

		/*
		 * Used to determine if initial replication is truly finished. When robust
		 * detection is enabled, checks that the PM app document and the web app
		 * documents it depends on are present, and restarts the one-shot pull
		 * replication otherwise, up to the configured number of attempts.
		 *
		 * Returns true if verification succeeded, or if robust detection is
		 * disabled or its attempts are used up.
		 */
		protected boolean verifyOneShotReplicationComplete() {
			// Starts true so that disabled robust detection, or used-up attempts, report
			// completion straight away.
			boolean isComplete = true;
			if (useRobustInitialReplicationDetection) {
				PredixSDKLogger
					.trace(this,
							"Robust initial replication detection enabled. Total attempts: " + maxRobustAttempts
							+ " Completed attempts: " + (robustAttemptCount + 1));

				// Check to see if we have completed the max amount of one-shots for this run.
				// If not, try again
				if (robustAttemptCount < maxRobustAttempts) {
					// Increment so that the check above works next time
					robustAttemptCount++;
					// From here the result is false unless every dependency is found. Worked
					// example with maxRobustAttempts 2 and documents always missing: first stop,
					// count 0 becomes 1 and a retry starts; second stop, count 1 becomes 2 and
					// another retry starts; third stop, 2 is not below 2 and true is returned.
					// That makes three one-shot pulls in all.
					isComplete = false;

					// Look up the PM app document and make sure that the web apps
					// it depends on have been replicated too.
					String pmAppDocId = CoreConfigurationLoader.getPMAppDocumentId();
					// Runs the synchronous lookup on the listener's thread, with "~" resolving to
					// the default database. A missing PM app document leaves isComplete false.
					DBTaskCompleteMapResult pmAppDocResult = getDocument("~", pmAppDocId);

					if (pmAppDocResult.getSuccess()) {
						// Replication succeeded, but we might not have gotten everything
						// So, count how many web apps there are, and check to see if I have them all
						Object dependenciesObj = pmAppDocResult.getMap().get(
							PredixMobileConfiguration.pmAppDocumentDependenciesKey);

						// A missing or non-map dependencies value also leaves isComplete false,
						// which leads to another one-shot pull.
						if (dependenciesObj != null && dependenciesObj instanceof Map<?, ?>) {
							// Each dependency is a different web app
							@SuppressWarnings("unchecked")
							Map<String, Object> dependencies = (Map<String, Object>) dependenciesObj;
							Set<String> allKeys = dependencies.keySet();
							// Counts down as dependency documents are found. Example: three
							// dependencies, all present, go 3 to 2 to 1 to 0 and set isComplete.
							// An empty map starts at 0 but never enters the loop, so isComplete
							// stays false.
							int webApps = allKeys.size();

							for (String key : allKeys) {
								Object webAppDetailObj = dependencies.get(key);

								if (webAppDetailObj != null && webAppDetailObj instanceof Map<?, ?>) {
									// Now that I have the details per web app, I just want its doc id
									@SuppressWarnings("unchecked")
									Map<String, String> webAppDetails = (Map<String, String>) webAppDetailObj;
									// A dependency entry without an "id" cannot be counted down,
									// so the total never reaches zero.
									String webAppId = webAppDetails.get("id");

									if (webAppId != null) {

										DBTaskCompleteMapResult webAppDocResult = getDocument(
											"~", webAppId);

										if (webAppDocResult.getSuccess()) {
											webApps--;

											if (webApps <= 0) {
												isComplete = true;
											}
										}
									}
								}
							}
						}
					}

					if (!isComplete) {
						// Replication presumed to miss documents, do it again
						PredixSDKLogger
							.trace(this,
									"Initial replication did not complete successfully, attempting another try at initial replication");

						// The replacement is again one-shot, and the field is set directly;
						// hasReplicatedFirstTime is already false on this path.
						// configureReplicator attaches the shared listener to it.
						pullReplication = configureReplicator(
								pullReplication.getLocalDatabase()
									.createPullReplication(
											pullReplication.getRemoteUrl()),
									false);
						pullReplication.start();
					}
				}
			}

			return isComplete;
		}
	}

	/**
	 * Result of getDatabase. When database is non-null, taskFailure is null; when database is
	 * null, taskFailure explains why.
	 */
	class GetDatabaseResponse {
		Database database;
		DBTaskFailure taskFailure;

		GetDatabaseResponse(Database database, DBTaskFailure taskFailure) {
			this.database = database;
			this.taskFailure = taskFailure;
		}
	}

	/** INSTANCE VARIABLES AND NESTED CLASSES **/
	private Boolean hasReplicatedFirstTime = false;
	/**
	 * The pending resume task from the last error pause, or null. invalidateFailureTimer cancels
	 * and clears it.
	 */
	protected TimerTask replicationFailureResumeTimer;
	/**
	 * Both listeners are created on first use and then reused, so every replicator and the
	 * database share the same two instances.
	 */
	private DBManagerReplicationChangeListener replicationChangeListener;
	private DBManagerDatabaseChangeListener databaseChangeListener;

	private Platform getPlatform() {
		// Reads the platform singleton on every call rather than caching it.
		return Platform.instance;
	}

	PredixCouchbaseManager() {
		// Registering with the platform registrar is what lets the @Subscribe methods below
		// receive low-memory and reachability notifications.
		getPlatform().getNotificationRegistrar().registerListener(this);
	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static DBManager defaultInstance() {
		if (instance == null) {
			instance = new PredixCouchbaseManager();
		}
		return instance;
	}

	public static String VERSION = Manager.VERSION;

	@Override
	public boolean isManagerSetup() {
		// True from a successful setupManager until close clears the manager.
		return manager != null;
    }

	@Override
	public void subscribeToChanges(final String databaseName, final String docId,
			final DBDocChangedMapCallback callback) {
        // Runs on the caller's thread, not the executor, and discards the result, so a missing
        // database or document is only logged. Each call adds another listener, so subscribing
        // twice to one document gives two callbacks per change.
        doActionOnDocument(databaseName, docId, "addDocChangeListener",
            new DoActionOnDocument() {
                @Override
                public DBTaskCompleteResult doAction(Document document) throws CouchbaseLiteException {
                    document.addChangeListener(linkNewChangeListener(callback));
                    return null;
                }
            }
		);
	}

	@Override
	public void updatePullReplicationChannels(final ArrayList<String> channelsToAdd,
											  final ArrayList<String> channelsToRemove,
											  final DBTaskCompleteCallback completeCallback) {
		// Throws at once on the caller's thread. Everything after this, up to the restart, also
		// runs on the caller's thread.
		if (completeCallback == null) {
			throw new IllegalArgumentException(getClass().getName() +
				" called with null DBTaskCompleteCallback!");
		}
		boolean isChanged = false;
		// A snapshot of the configured channels taken before the edits, used to detect edits that
		// cancel out.
		Set<String> existingPullReplicationChannels = new HashSet<String>(
				PredixMobileConfiguration.defaultPullReplicationChannels);
		if (channelsToAdd != null && channelsToAdd.size() > 0) {
			PredixMobileConfiguration.defaultPullReplicationChannels.addAll(channelsToAdd);
			isChanged = true;
		}
		if (channelsToRemove != null && channelsToRemove.size() > 0) {
			PredixMobileConfiguration.defaultPullReplicationChannels.removeAll(channelsToRemove);
			isChanged = true;
		}
		// Null or empty add and remove lists both end here, before any restart, with a BadRequest
		// failure.
		if (!isChanged) {
			completeCallback.onComplete(false,
				DBTaskFailure.BadRequest().withErrorMessage(
					"No changes in replication channels after applying add/delete channels."));
			return;
		}
		// The add and remove edits have already been applied to the shared configuration; when
		// they leave it equal to the snapshot, no restart happens and the callback gets an
		// ExceptionThrown failure.
		if (PredixMobileConfiguration.defaultPullReplicationChannels.equals(
				existingPullReplicationChannels)) {
			IllegalArgumentException illegalArgumentException =
				new IllegalArgumentException(
					"No changes in replication channels after applying add/delete channels.");
			completeCallback.onComplete(false,
				DBTaskFailure.ExceptionThrown(illegalArgumentException));
			return;
		}
		restartPullReplication(completeCallback);
	}

	/**
	 * Replaces the pull with a new continuous one on the same local database and remote URL,
	 * picking up the current channel list through configureReplicator. If replication was never
	 * set up, the null access is caught and reported as ExceptionThrown.
	 */
	private void restartPullReplication(final DBTaskCompleteCallback completeCallback) {
		doActionOnNewThread(new Runnable() {
			@Override
			public void run() {
				try {
					Database database = pullReplication.getLocalDatabase();
					URL remoteUrl = pullReplication.getRemoteUrl();
					pullReplication.stop();
					PredixSDKLogger.debug(getClass().getName(),
							"stopped pull replicator for updating channels.");
					Replication updatedPullReplicator = configureReplicator(
							database.createPullReplication(remoteUrl), true);
					// setPullReplication clears hasReplicatedFirstTime, and the next line sets it
					// back, so the listener treats this pull as past initial replication and sends
					// completion notifications for its idle states.
					setPullReplication(updatedPullReplicator);
					hasReplicatedFirstTime = true;
					pullReplication.start();
					PredixSDKLogger.debug(getClass().getName(),
							"started pull replicator after updating channels.");
					completeCallback.onComplete(true, null);
				} catch (Exception e) {
					completeCallback.onComplete(false,
							DBTaskFailure.ExceptionThrown(e));
					PredixSDKLogger.error(getClass().getName(),
							"Error on updating pull replicator!", e);
				}
			}
		});
	}

	@Override
	public void removeAllChannels(DBTaskCompleteCallback completeCallback) {
		if (completeCallback == null) {
			throw new IllegalArgumentException(getClass().getName() +
				" called with null DBTaskCompleteCallback!");
		}
		// Ensure we actually have channels to remove.
		if (PredixMobileConfiguration.defaultPullReplicationChannels.size() < 1) {
			PredixSDKLogger.warning(getClass().getName(),
				"Already removed all channels!");
			completeCallback.onComplete(true, null);
			return;
		}
		PredixMobileConfiguration.defaultPullReplicationChannels.clear();
		// configureReplicator sets channels only when the list is non-empty, so the new pull is
		// created with no channels assigned.
		restartPullReplication(completeCallback);
	}

	@Override
	public void updatePushReplicationFilter(final String filterName,
		final Map<String, Object> params, final DBTaskCompleteCallback completeCallback) {
		if (completeCallback == null) {
			throw new IllegalArgumentException(getClass().getName() +
				" called with null DBTaskCompleteCallback!");
		}
		// Checked on the caller's thread; the filter itself is applied on the executor.
		if (null == pushReplication) {
			completeCallback.onComplete(false,
				DBTaskFailure.ErrorCondition().withErrorMessage(
					"Push replicator is null!"));
			return;
		}
		doActionOnNewThread(new Runnable () {
			@Override
			public void run() {
				// Only the running push replicator changes; the configured default filter does
				// not. When a default filter name is configured, a later resume or low-memory
				// restart runs configureReplicator and puts that default back.
				if (assignPushFilter(filterName, pushReplication, params)) {
					completeCallback.onComplete(true, null);
				} else {
					completeCallback.onComplete(false, DBTaskFailure.ErrorCondition().withErrorMessage(
						"Attempt to assign undefined filter to push replication for filter named: " +
						filterName));
				}
			}
		});
	}

	private Document.ChangeListener linkNewChangeListener( final DBDocChangedMapCallback callback) {
		// Each call builds a new listener around the callback, so listeners cannot be matched or
		// removed later through this method.
		return new Document.ChangeListener() {
			@Override
			public void changed(Document.ChangeEvent event) {
				// Return true always so we don't have to do any detection on known document data
				callback.onComplete(true, event.getSource().getProperties());
			}
		};
	}

	@Override
	public void setupManager(String userName, DBTaskCompleteCallback completeCallback) {
		// Uses the platform's own context; the other overload allows passing a different one.
		setupManager(userName, getPlatform().context(),
			completeCallback);
	}

	public void setupManager(final String userName, final PlatformContext context,
		final DBTaskCompleteCallback completeCallback){
		// A null callback is rejected on the caller's thread before any work is queued.
		if (completeCallback == null) {
			throw new IllegalArgumentException(
				getClass().getName() + " called with null DBTaskCompleteCallback parameter.");
		}

		doActionOnNewThread(new Runnable() {
			@Override
			public void run() {
				DBTaskCompleteResult result = setupManager(userName, context);
				completeCallback.onComplete(result.getSuccess(), result.getTaskFailure());
			}
		});
	}

	@Override
	public void createDatabase(final String databaseName,
							   final DBTaskCompleteCallback completeCallback) {
		// Unlike most wrappers here, this one accepts a null callback and then just drops the
		// result.
		doActionOnNewThread(new Runnable() {
			@Override
			public void run() {
				DBTaskCompleteResult result = createDatabase(databaseName);
				if (completeCallback != null) {
					completeCallback.onComplete(result.getSuccess(), result.getTaskFailure());
				}
			}
		});
	}

	@Override
	public void setupReplication(final String databaseName, final String url,
								 final DBTaskCompleteCallback completeCallback) {
		// Builds and starts both replicators on the executor; see the synchronous setupReplication
		// below.
		doActionOnNewThread(new Runnable() {
			@Override
			public void run() {
				DBTaskCompleteResult result = setupReplication(databaseName, url);
				completeCallback.onComplete(result.getSuccess(), result.getTaskFailure());
			}
		});
	}

	@Override
	public void deleteDatabase(String databaseName,
		DBTaskCompleteCallback completeCallback) {
		throw new FeatureNotImplementedException();
	}

	@Override
	public void close(final DBTaskCompleteCallback completeCallback) {
		doActionOnNewThread(new Runnable() {
			@Override
			public void run() {
				// Closing before setup still completes successfully. Replicators are stopped and
				// cleared before the manager is closed, and the next setup makes a new one. The pull
				// leaves the listener first, so its stop is not taken for a finished one-shot, and
				// a pending resume after replication errors is cancelled.
				invalidateFailureTimer();
				// Replication state flags are left as they are; the next setupReplication clears
				// hasReplicatedFirstTime through setPullReplication.
				if (manager != null) {
					if (pullReplication != null) {
						pullReplication.removeChangeListener(getReplicationChangeListener());
						pullReplication.stop();
						pullReplication = null;
					}
					if (pushReplication != null) {
						pushReplication.stop();
						pushReplication = null;
					}
					manager.close();
					manager = null;
				}
				completeCallback.onComplete(true, null);
			}
		});
	}

	@Override
	public void getDocument(final String databaseName, final String documentID,
		final DBTaskCompleteMapCallback mapCallback) {
		// Pattern shared by the document, view and attachment wrappers below: the work runs on an
		// executor thread, and the callback is called on that same thread with success, data and
		// failure copied from the synchronous result.
		doActionOnNewThread(new Runnable() {

            @Override
            public void run() {
                DBTaskCompleteMapResult result = PredixCouchbaseManager.this
                    .getDocument(databaseName, documentID);
                mapCallback.onComplete(result.getSuccess(), result.getMap(),
                    result.getTaskFailure());
            }
        });
	}

	@Override
	public void getDocumentsByType(String dbName, List<Object> types,
		final DBTaskCompleteMapListCallback mapListCallback) {
		// Relies on a view named "views/type" among the data view definitions installed by
		// setupDatabase; the types list is passed as the query keys. Without that view the
		// callback gets a NotFound failure with item VIEW.
		getDocumentsByView(dbName, "views/type", types, mapListCallback);
	}

	@Override
	public void getDocumentsByView(final String dbName, final String viewName,
								   final List<Object> parameters, final DBTaskCompleteMapListCallback mapListCallback) {
		doActionOnNewThread(new Runnable() {

            @Override
            public void run() {
                DBTaskCompleteMapListResult result = PredixCouchbaseManager.this
                    .queryView(dbName, viewName, parameters);
                mapListCallback.onComplete(result.getSuccess(),
                    result.getMapList(), result.getTaskFailure());
            }
        });
	}

	@Override
	public void createDocument(final String dbName, final String documentId,
		final Map<String, Object> documentMap,
		final DBTaskCompleteMapCallback mapCallback) {
		doActionOnNewThread(new Runnable() {
			@Override
            public void run() {
				DBTaskCompleteMapResult result =
                        PredixCouchbaseManager.this.createDocument(dbName, documentId, documentMap);
				mapCallback.onComplete(result.getSuccess(), result.getMap(),
                        result.getTaskFailure());
			}
		});
	}

	@Override
	public void updateDocument(final String dbName, final String documentId,
		final Map<String, Object> documentMap,
		final DBTaskCompleteMapCallback mapCallback) {
        doActionOnNewThread(new Runnable() {
            @Override
            public void run() {
                DBTaskCompleteMapResult result = PredixCouchbaseManager.this
                    .updateDocument(dbName, documentId, documentMap);
                mapCallback.onComplete(result.getSuccess(), result.getMap(),
                    result.getTaskFailure());
            }
        });
	}

	@Override
	public void deleteDocument(final String dbName, final String documentId,
		final DBTaskCompleteCallback completeCallback) {
        doActionOnNewThread(new Runnable() {
            @Override
            public void run() {
                DBTaskCompleteResult result = PredixCouchbaseManager.this
                    .deleteDocument(dbName, documentId);
                completeCallback.onComplete(result.getSuccess(),
                    result.getTaskFailure());
            }
        });
	}

	@Override
	public void getDocumentAttachments(final String databaseName,
		final String documentId,
		final DBTaskCompleteMapCallback mapCallback) {
		doActionOnNewThread(new Runnable() {
            @Override
            public void run() {
                DBTaskCompleteMapResult result = PredixCouchbaseManager.this
                    .getDocumentAttachments(databaseName, documentId);
                mapCallback.onComplete(result.getSuccess(), result.getMap(),
                    result.getTaskFailure());
            }
        });
	}

	@Override
	public void addDocumentAttachments(final String databaseName,
			final String documentId,
			final DBStoreAttachment[] attachments, final DBTaskCompleteMapCallback mapCallback) {
		doActionOnNewThread(new Runnable() {
            @Override
            public void run() {
                DBTaskCompleteMapResult result = PredixCouchbaseManager.this
                	.addDocumentAttachments(databaseName, documentId, attachments);
                mapCallback.onComplete(result.getSuccess(), result.getMap(),
						result.getTaskFailure());
            }
        });

	}

	@Override public void pauseReplication() {
		// Only the pull is checked; setupReplication sets push and pull together, so a non-null
		// pull also means a push exists.
		if(noReplicationSetup()) {
			PredixSDKLogger.error("Unable to pause replication! {It's not setup yet.}");
			return;
		}
		doActionOnNewThread(new Runnable() {
			@Override
			public void run() {
				// Stopping a replicator leaves its configuration in place; resumeReplication
				// reconfigures it before starting again.
				pullReplication.stop();
				PredixSDKLogger.debug(getClass().getName(), "Paused pull replication");
				pushReplication.stop();
				PredixSDKLogger.debug(getClass().getName(), "Paused push replication");
			}
		});
	}

	@Override public void resumeReplication() {
		if(noReplicationSetup()) {
			PredixSDKLogger.error("Unable to resume replication! {It's not setup yet.}");
			return;
		}
		// Cancelled on the caller's thread before the resume is queued, so a pending
		// error-recovery resume cannot also start the replicators.
		invalidateFailureTimer();
		doActionOnNewThread(new Runnable() {
			@Override
			public void run() {
				// Reconfiguring reapplies current cookies, channels and filter, and attaches the
				// listener. The pull is the same replicator, so the first-replication flag stays:
				// a later pause then leaves it stopped.
				pullReplication = configureReplicator(pullReplication, true);
				setPushReplication(configureReplicator(pushReplication, true));

				pullReplication.start();
				PredixSDKLogger.debug(getClass().getName(), "Resumed pull replication");
				pushReplication.start();
				PredixSDKLogger.debug(getClass().getName(), "Resumed push replication");
			}
		});
	}

	private void invalidateFailureTimer() {
		// Cancelling a TimerTask stops a run that has not started yet; clearing the field makes
		// later calls do nothing.
		if (replicationFailureResumeTimer != null) {
			PredixSDKLogger.trace(this +
					": Invalidating repeat replication failure timer");
			replicationFailureResumeTimer.cancel();
			replicationFailureResumeTimer = null;
		}
	}

	@Override
	public Map<String, Object> getReplicationStatus(String dbName) {
		Map<String, Object> status = null;
		// "~" resolves to the default database name, so getReplicationStatus("~") and the default
		// name return the same result.
		String database = detokenizeDatabase(dbName);

		// Any other name, or a call before setupReplication, returns null. Otherwise the result is
		// {"push": map, "pull": map}, each built by mapForReplication.
		if (pushReplication != null
			&& PredixMobileConfiguration.defaultDatabaseName.equals(database)) {
			// using immutable map to make sure no one switches out the map for
			// bogus data
			status = new ImmutableMap<String, Object>().of("push",
				mapForReplication(pushReplication), "pull",
				mapForReplication(pullReplication));
		}
		return status;
	}

	@Override
	public void callRouter(final URLRequest request,
		final URLResponseCallback responseCallback) {
		// The request is answered by the Couchbase Lite Router inside this process; no network
		// socket is opened for it.
		doActionOnNewThread(new Runnable() {
			@Override
			public void run() {
				PredixCouchbaseManager.this.processCouchbaseRESTRequest(
					request, responseCallback);
			}
		});
	}

	@Subscribe
	public void listenForLowMemoryEvents(LowMemoryNotification notification) {
		if (pullReplication == null || pushReplication == null) {
			PredixSDKLogger.error("Pull or/and Push replication is null and received a low memory notification!!!");
			return;
		}

		// Both replicators already stopped means replication was paused, so a low-memory event
		// does not restart it.
		if (isReplicationPaused()) {
			PredixSDKLogger.error("Pull or/and Push replication is already paused.");
			return;
		}

		doActionOnNewThread(new Runnable() {
			@Override
			public void run() {
				// Replication is stopped, a garbage collection is requested, and replication is
				// then reconfigured and started. The first-replication flag stays, as in
				// resumeReplication.
				pullReplication.stop();
				pushReplication.stop();
				PredixSDKLogger.debug(getClass().getName(), "Paused push and pull replication");
				System.gc();
				PredixSDKLogger.debug(getClass().getName(), "GC done.");
				// Reconfiguring reapplies cookies, channels and filter, and reattaches the shared
				// listener once.
				pullReplication = configureReplicator(pullReplication, true);
				setPushReplication(configureReplicator(pushReplication, true));

				pullReplication.start();
				pushReplication.start();
				PredixSDKLogger.debug(getClass().getName(), "Resumed push and pull replication");
			}
		});
	}

	@Subscribe
	public void listenForReachabilityChanges(ReachabilityWatcherNotification reachabilityNotification) {
		if(pullReplication == null || pushReplication == null) {
			PredixSDKLogger.error("Pull or/and Push replication is null!!!");
			return;
		}

		Set<ReachabilityStatus> notification = reachabilityNotification.getPayload();
		// Any reachability update cancels a pending error-recovery resume, whatever the new state.
		invalidateFailureTimer();

		// Only the pair Authenticated and Online resumes replication; any other set pauses it.
		// Example: a payload holding only Online pauses replication that is running.
		if (notification.contains(ReachabilityStatus.Authenticated) && notification.contains(ReachabilityStatus.Online)) {
			if (isReplicationPaused()) {
				PredixSDKLogger.debug("DB replication is paused, connectivity is Authenticated and Online. Resuming replication...");
				resumeReplication();
			}
		} else {
			if (!isReplicationPaused()) {
				PredixSDKLogger.debug("DB replication is not paused even" +
						" though Connectivity is not Authenticated or Offline. Pausing replication...");
				pauseReplication();
			}
		}
	}

	/**
	 * True only when both replicators are stopped; one stopped and one running counts as not
	 * paused. Callers check both fields for null first.
	 */
	private boolean isReplicationPaused() {
		boolean toReturn = false;
		if (pullReplication.getStatus() == Replication.ReplicationStatus.REPLICATION_STOPPED &&
				pushReplication.getStatus() == Replication.ReplicationStatus.REPLICATION_STOPPED) {
			toReturn = true;
		}
		return toReturn;
	}

	private boolean noReplicationSetup() {
		return pullReplication == null;
	}

	private void doActionOnNewThread(Runnable action) {
		// Despite the name, no thread is created: the action runs on one of the executor's two
		// workers, or waits in the queue while both are busy.
		executorService.execute(action);
	}

	private DBTaskCompleteMapListResult queryView(final String databaseName, final String viewName, final List<Object> keys) {
        return new DBTaskCompleteMapListResult(this.doActionOnDatabase(databaseName, new DoActionOnDatabase() {

            @Override
            public DBTaskCompleteResult doAction(Database database) {
                DBTaskFailure taskFailure = null;
                // getExistingView does not create a view, so only views already defined in this
                // database can be queried.
                View typeView = database.getExistingView(viewName);
                if (typeView != null) {
                    Query typeQuery = typeView.createQuery();
                    typeQuery.setKeys(keys);
                    // Prefetch makes each row carry its document, which runQuery needs for
                    // non-reduce views.
                    typeQuery.setPrefetch(true);
                    try {
                        return PredixCouchbaseManager.this.runQuery(typeQuery);
                    } catch (CouchbaseLiteException e) {
                        taskFailure = DBTaskFailure.ExceptionThrown()
                            .withErrorMessage("Unable to query view: \""
                                    + viewName + "\" ").withException(e);
                        PredixSDKLogger.error(getClass().getName(), taskFailure + e.getMessage());
                    }
                } else {
                    taskFailure = DBTaskFailure.NotFound()
                            .withItemNotFound(DBTaskFailure.ItemNotFound.VIEW)
                            .withErrorMessage("No view with name \"" + viewName + "\" exists in database \"" + databaseName + "\"");
                }
                return new DBTaskCompleteMapListResult(false, taskFailure, null);
            }
        }));
	}

	/**
	 * Runs the query on the calling thread and collects every row. Reduce views give each row as a
	 * JSON dictionary of key and value; map-only views give the full document properties.
	 */
	DBTaskCompleteMapListResult runQuery(Query query) throws CouchbaseLiteException {
		QueryEnumerator queryEnumerator = query.run();
		List<Map<String, Object>> resultArray = new ArrayList<Map<String, Object>>();
		while (queryEnumerator.hasNext()) {
			final QueryRow row = queryEnumerator.next();
			if (query.getView().getReduce() != null) {
				resultArray.add(row.asJSONDictionary());
			} else {
				resultArray.add(row.getDocumentProperties());
			}
		}
		return new DBTaskCompleteMapListResult(true, null, resultArray);
	}

	private void processCouchbaseRESTRequest(final URLRequest request, final URLResponseCallback responseCallback) {
		// A null request returns status 400 to the callback, if one was given, without contacting
		// the router.
		if (request == null) {
			PredixSDKLogger.error("PredixCouchbaseManager.callRouter called with null request");
			if (responseCallback != null) {
				URLResponse response = new URLResponse();
				response.setStatusCode(400);
				responseCallback.onResponseReady(response);
			}
			return;
		}

		URLConnection conn = new URLConnection(request.url());
		conn.setDoOutput(true);
		try {
			// A missing method, or one the connection rejects, is reported as status 405.
			if(request.method() == null)
				throw new ProtocolException("");
			conn.setRequestMethod(request.method().name());

		} catch (ProtocolException e) {
			PredixSDKLogger.error("Invalid request method: " + e.toString());
			if (responseCallback != null) {
				URLResponse response = new URLResponse();
				response.setStatusCode(405);
				responseCallback.onResponseReady(response);
			}
			return;
		}

		Map<String, List<String>> headers = request.getHeaders();
		if (headers != null) {
			for (Map.Entry<String, List<String>> keyValuePair : headers
				.entrySet()) {
				// Only the first value of each header is sent; a null or empty list sets that
				// header to null.
				List<String> value = keyValuePair.getValue();
				String header = null;
				if (value != null && value.size() > 0) {
					header = value.get(0);
				}
				conn.setRequestProperty(keyValuePair.getKey(), header);
			}
		}

		String bodyString = request.rawBody();
		if (bodyString != null) {
			// The body is encoded with the platform default charset by String.getBytes().
			InputStream stream = new ByteArrayInputStream(bodyString.getBytes());
			conn.setDoInput(true);
			conn.setRequestInputStream(stream);
		}

		// The router writes the response into this buffer, and any bytes still waiting on the
		// response input stream are appended to it before the body is built.
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		conn.setResponseOutputStream(os);

		final Router router = new Router(getManager(), conn);

		router.setCallbackBlock(new RouterCallbackBlock() {

			@Override
			public void onResponseReady() {
				// The router is stopped before the response is read, so each Router object serves
				// exactly one request.
				router.stop();
				if (responseCallback != null) {
					URLResponse response = new URLResponse();
					final int statusCode = conn.getResponseCode();
					response.setStatusCode(statusCode);
					response.setHeaders(conn.getHeaderFields());
					try {
						InputStream responseInputStream = conn
							.getResponseInputStream();
						// When no bytes are waiting, the buffer holds only what the router already
						// wrote.
						if (responseInputStream.available() > 0) // fetching bad
																	// request
																	// may
																	// result 0
																	// bytes
						{
							byte[] buffer = new byte[65536];
							int r;
							while ((r = responseInputStream.read(buffer)) > 0) {
								os.write(buffer, 0, r);
								os.flush();
							}
						}
						os.close();
						
						long setBodyAsStringStartTime = System.nanoTime();
						response.setBodyAsString(os.toByteArray());
						long setBodyAsStringEndTime = System.nanoTime();
						// Integer division from nanoseconds to milliseconds; for example 2,500,000
						// ns logs as 2.
						long setBodyAsStringDuration = (setBodyAsStringEndTime - setBodyAsStringStartTime) / 1000000;
						PredixSDKLogger.trace(this, "setBodyAsString conversion duration: " + setBodyAsStringDuration);
					} catch (IOException e) {
						PredixSDKLogger
							.error("Exception reading response stream: "
									+ e.toString());
						response.setStatusCode(500);
						response.setBodyAsString("Unable to read response stream.");
					} finally {
						// Runs after both the success and the IOException paths, so the callback
						// always gets a response; on an error it carries status 500 and a fixed
						// message.
						responseCallback.onResponseReady(response);
					}
				}
			}
		});

		// Starting the router processes the request and leads to onResponseReady above.
		router.start();
	}

	/**
	 * Looks up the database and runs the action on the calling thread. When the lookup fails, the
	 * failure from getDatabase is logged and returned as a plain unsuccessful result.
	 */
	DBTaskCompleteResult doActionOnDatabase(final String databaseName, final DoActionOnDatabase action) {
		final GetDatabaseResponse dbResponse = getDatabase(databaseName);

		if (dbResponse.database != null) {
			return action.doAction(dbResponse.database);
		} else {
			PredixSDKLogger.error(getClass().getName(), DBTaskFailure.toString(dbResponse.taskFailure));
			return new DBTaskCompleteResult(false, dbResponse.taskFailure);
		}
	}

	/**
	 * Adds a document lookup on top of doActionOnDatabase. actionName only fills messages; for
	 * example "get" gives "Could not get document: abc from database: db".
	 */
	DBTaskCompleteResult doActionOnDocument(final String databaseName, final String documentId,
			final String actionName, final DoActionOnDocument action) {
		return doActionOnDatabase(databaseName, new DoActionOnDatabase(){
			@Override
			public DBTaskCompleteResult doAction(Database database) {
				DBTaskFailure taskFailure = null;
				if (documentId != null) {
					// getExistingDocument does not create a document, so a missing id gives a
					// NotFound failure with item DOCUMENT.
					Document document = database.getExistingDocument(documentId);
					if (document != null) {
						try{
							return action.doAction(document);
						} catch (CouchbaseLiteException e) {
							taskFailure = DBTaskFailure.ExceptionThrown()
								.withErrorMessage(
									String.format("Could not %s document: %s from database: %s",
											actionName, documentId, database.getName()))
									.withException(e);
							PredixSDKLogger.error(getClass().getName(), taskFailure + " : " + e.getMessage());
						}
					} else {
						taskFailure = DBTaskFailure.NotFound()
							.withErrorMessage(String.format(
								"Could not %s document, no document found with id: %s in database %s",
								actionName, documentId, database.getName()))
								.withItemNotFound(DBTaskFailure.ItemNotFound.DOCUMENT);
						PredixSDKLogger.error(getClass().getName(), DBTaskFailure.toString(taskFailure));
					}
				} else {
					taskFailure = DBTaskFailure.ErrorCondition().withErrorMessage("Could not " +
						actionName + " document, provided id was null");
					PredixSDKLogger.error(getClass().getName(), DBTaskFailure.toString(taskFailure));
				}
				return new DBTaskCompleteResult(false, taskFailure);
			}
		});
	}

	/**
	 * Work to run against a resolved database; it reports its own outcome as a result object.
	 */
	interface DoActionOnDatabase {
		DBTaskCompleteResult doAction(Database database);
	}

	/**
	 * Work to run against an existing document; a CouchbaseLiteException it throws becomes an
	 * ExceptionThrown failure in doActionOnDocument.
	 */
	interface DoActionOnDocument {
		DBTaskCompleteResult doAction(Document document) throws CouchbaseLiteException;
	}

	/* Sets up the database manager for the given user */
	private DBTaskCompleteResult setupManager(String userName, PlatformContext context) {
		Boolean success = false;
		DBTaskFailure taskFailure = null;

		// When both are null, the context error is the one reported.
		if (context == null || userName == null) {
			if (context == null) {
				taskFailure = DBTaskFailure.ErrorCondition().withErrorMessage(
					"Context not established. Context must be provided or established in the Platform instance.");
			} else {
				taskFailure = DBTaskFailure.ErrorCondition().withErrorMessage("Username was null, a username must be " +
					"provided to establish a database manager");
			}
		} else if (manager != null && new File(context.getFilesDir(), userName).equals(this.context.getFilesDir())) {
			// A new boot of the same user keeps the open manager, so only one of them writes to
			// the user's files.
			success = true;
		} else {
			// A first setup, or one for a different user, builds a new per-user context. Example:
			// base files directory F and user "u1" place the store under F/u1.
			this.context = new DBManagerContext(userName, context);

			try {
				// Each tag's verbose logging is turned on only when the PREFERENCES value for that
				// tag equals "true" in any letter case.
				checkDatabaseLoggingConfigForTag("CBLite");
				checkDatabaseLoggingConfigForTag("Sync");
				checkDatabaseLoggingConfigForTag("Query");
				checkDatabaseLoggingConfigForTag("View");
				checkDatabaseLoggingConfigForTag("ChangeTracker");
				checkDatabaseLoggingConfigForTag("BlobStore");
				checkDatabaseLoggingConfigForTag("Database");
				checkDatabaseLoggingConfigForTag("Listener");
				checkDatabaseLoggingConfigForTag("MultistreamWriter");
				checkDatabaseLoggingConfigForTag("RemoteRequest");
				checkDatabaseLoggingConfigForTag("Router");
				// A failure to build the Manager is reported as ExceptionThrown; the new context
				// has already been stored by then.
				manager = new Manager(this.context, Manager.DEFAULT_OPTIONS);
				success = true;
			} catch (IOException e) {
				taskFailure = DBTaskFailure.ExceptionThrown()
						.withErrorMessage("Unable to create database Manager: " + e.getMessage())
                        .withException(e);

			}
		}

		if(!success) {
			PredixSDKLogger.error(getClass().getName(), DBTaskFailure.toString(taskFailure));
		}
		return new DBTaskCompleteResult(success, taskFailure);
	}

	private void checkDatabaseLoggingConfigForTag(String logType) {
		// The preference key is the log tag itself, such as "Sync". This method only enables
		// logging and never turns it off.
		String logTag = CoreConfigurationLoader.getConfigurationItem(PredixMobileConfiguration.ConfigurationLocation.PREFERENCES, logType);

		// only when configured as "true" will we set it to verbose for that one tag
		if (logTag != null && "true".equals(logTag.toLowerCase())) {
			Manager.enableLogging(logType, Log.VERBOSE);
		}

	}

	private DBTaskCompleteResult createDatabase(String databaseName) {
		Boolean success = false;
		DBTaskFailure taskFailure = null;

		if (databaseName != null) {
			// Only one database is supported: "~" maps to the configured default name, and any
			// other name is rejected as NotFound with item DATABASE.
			databaseName = detokenizeDatabase(databaseName);
			if (!databaseName.equals(PredixMobileConfiguration.defaultDatabaseName)) {
				taskFailure = DBTaskFailure.NotFound()
                        .withErrorMessage(databaseName + " is not expected database name of: " +
                            PredixMobileConfiguration.defaultDatabaseName)
                        .withItemNotFound(DBTaskFailure.ItemNotFound.DATABASE);
				PredixSDKLogger.error(getClass().getName(), DBTaskFailure.toString(taskFailure));
				return new DBTaskCompleteResult(success, taskFailure);
			}

			if (manager != null) {
				if (Manager.isValidDatabaseName(databaseName)) {
					try {
						// getDatabase on the Manager opens the database, creating it when missing,
						// before setupDatabase installs views, filters and the change listener.
						manager.getDatabase(databaseName);
						setupDatabase(databaseName);
						success = true;
					} catch (CouchbaseLiteException e) {
						taskFailure = DBTaskFailure.ExceptionThrown()
                                .withErrorMessage("Unable to create database with name : " + databaseName + " : " +
                                    e.getMessage())
                                .withException(e);
					} catch (Exception e) {
						taskFailure = DBTaskFailure.ExceptionThrown()
                                .withErrorMessage("Unable to create database with name : " + databaseName + " : " + e.getMessage())
                                .withException(e);
					} catch (AssertionError e) {
						taskFailure = DBTaskFailure.ExceptionThrown()
                                .withErrorMessage("Unable to create database with name : " + databaseName + " : " + e.getMessage());

					}
				} else {
					taskFailure = DBTaskFailure.NotFound()
                            .withItemNotFound(DBTaskFailure.ItemNotFound.DATABASE)
                            .withErrorMessage("Invalid database name: " + databaseName);
				}
			} else {
				taskFailure = DBTaskFailure.ErrorCondition()
                        .withErrorMessage("Could not setup database without first setting up Manager");
			}

		} else {
			taskFailure = DBTaskFailure.ErrorCondition().withErrorMessage("Database name cannnot be null");
		}
		PredixSDKLogger.debug(this, "createDatabase private: done, returning complete");
		return new DBTaskCompleteResult(success, taskFailure);
	}

	/**
	 * Runs the replicator setup synchronously against the resolved database. The pull goes through
	 * setPullReplication, which clears hasReplicatedFirstTime, so the listener waits for this
	 * one-shot to stop before switching to a continuous pull.
	 */
	DBTaskCompleteResult setupReplication(final String databaseName, final String urlString) {
		return doActionOnDatabase(databaseName, new DoActionOnDatabase() {
			@Override
			public DBTaskCompleteResult doAction(Database database) {
				PredixSDKLogger.debug(getClass().getName(),
					"Initializing replication with URL " + urlString);
				try {
					URL url = new URL(urlString);
					// pull replication (one-shot)
					setPullReplication(configureReplicator(database.createPullReplication(url), false));

					setPushReplication(configureReplicator(database.createPushReplication(url), true));

					pullReplication.start();
					PredixSDKLogger.debug(getClass().getName(),
							"Started pull replication");
					// The push starts continuous from the outset, while the pull stays one-shot
					// until initial replication is verified.
					pushReplication.start();
					PredixSDKLogger.debug(getClass().getName(),
							"Started push replication");
					return new DBTaskCompleteResult(true, null);
				} catch (MalformedURLException e) {
					DBTaskFailure taskFailure = DBTaskFailure.ErrorCondition()
                        .withErrorMessage("Malformed replication URL: " + urlString);
					PredixSDKLogger.error(getClass().getName(),
						taskFailure + " : " + e.getMessage());
					return new DBTaskCompleteResult(false, taskFailure);
				}
			}
		});
	}

	/* ============Util Methods ============ */
	static String replicationStatusToString(Replication.ReplicationStatus status) {
		// Null and any status without a case below both map to "".
		if (status == null) {
			return "";
		}
		switch (status) {
		case REPLICATION_IDLE:
			return "Idle";
		case REPLICATION_OFFLINE:
			return "Offline";
		case REPLICATION_STOPPED:
			return "Stopped";
		case REPLICATION_ACTIVE:
			return "Active";
		}
		return "";
	}

	/**
	 * Applies cookies, the continuous flag, channels or filter, and the shared listener to a
	 * replicator, and returns the same object. It is used both for new replicators and to
	 * reconfigure running ones.
	 */
	Replication configureReplicator(Replication replicator, Boolean continuous) {
		URL url = replicator.getRemoteUrl();
		List<HttpCookie> cookies = getPlatform().getCookieStorage()
			.getCookiesForURL(url);
		for (HttpCookie cookie : cookies) {
			// Every cookie gets a max age of 86400 * 1000 = 86,400,000, one day when counted in
			// milliseconds; the cookie's own expiry is not passed on.
			replicator.setCookie(cookie.getName(), cookie.getValue(),
				cookie.getPath(), 86400 * 1000, cookie.getSecure(), false);
		}
		replicator.setContinuous(continuous);
		if (replicator.isPull()) {
			if (PredixMobileConfiguration.defaultPullReplicationChannels != null) {
				// An empty channel list skips setChannels, so a replicator being reconfigured
				// keeps whatever channels it already had.
				if (PredixMobileConfiguration.defaultPullReplicationChannels.size() > 0) {
					PredixSDKLogger.trace(this,
						"pull replicator assigned following channels: " +
							PredixMobileConfiguration.defaultPullReplicationChannels);
					replicator.setChannels(new ArrayList<String>(PredixMobileConfiguration.defaultPullReplicationChannels));
				}
			}
		} else {
			// assignPushFilter also restarts the push replicator when the filter is accepted.
			if(PredixMobileConfiguration.defaultPushReplicationFilterName != null) {
				assignPushFilter(PredixMobileConfiguration.defaultPushReplicationFilterName, replicator,
					PredixMobileConfiguration.defaultPushReplicationFilterParameters);
			}
		}
		// Every replicator configured here reports to the single shared listener, so the
		// listener's state spans all replicators. A replicator configured again still reports once.
		replicator.removeChangeListener(getReplicationChangeListener());
		replicator.addChangeListener(getReplicationChangeListener());
		PredixSDKLogger.trace(getClass().getName(), "Configured " +
			(replicator.isPull() ? "pull" : "push" ) + " replication");
		return replicator;
	}

	/**
	 * Processes request to assign a filter to a replicator.  The method restricts
	 * assigning filters to those defined in PredixMobileConfiguration.pushReplicationFilterDefinitions;
	 * an empty filter name removes the filter.
	 * @param filterName name of the filter, or "" to remove the filter
	 * @param replicator the replicator to assign the filter to
	 * @param params filter parameters
	 * @return true if successful, else returns false.
	 */
	private boolean assignPushFilter(String filterName, Replication replicator, Map<String, Object> params) {
		boolean toReturn = false;
		// Comparing with "" ignoring case matches only the empty string.
		if (filterName.equalsIgnoreCase("")) {
			// assigning blank filter; unloads filter from push replicator
			replicator.setFilter(null);
			replicator.setFilterParams(null);
			toReturn = true;
		} else {
			// Restrict assigning filters to only those found in
			// PredixMobileConfiguration.pushReplicationFilterDefinitions
			if (PredixMobileConfiguration.pushReplicationFilterDefinitions.containsKey(filterName)) {
				replicator.setFilter(filterName);
				replicator.setFilterParams(params);
				toReturn = true;
			}
		}
		// The replicator restarts only when the filter changed; an unknown name leaves it
		// untouched and returns false.
		if(toReturn) {
			replicator.restart();
		}
		return toReturn;
	}

	void setupDatabase(String databaseName) {
		// Runs synchronously inside createDatabase; its result is not read there.
		doActionOnDatabase(databaseName, new DoActionOnDatabase() {
			@Override
			public DBTaskCompleteResult doAction(Database database) {
				List<DBViewDefinition> dataViewDefinitions = PredixMobileConfiguration.dataViewDefinitions;

				if (dataViewDefinitions != null && dataViewDefinitions.size() > 0) {
					for (DBViewDefinition definition : dataViewDefinitions) {
						// getView returns the named view, creating it if needed; a map is
						// installed only when the view has none yet, so repeated calls keep the
						// first one set.
						View view = database.getView(definition.getViewName());

						if (view.getMap() == null) {
							if (definition.hasReducer()) {
								// The same getMapReducer() result is passed as both map and reduce
								// function, so its type must serve as both.
								view.setMapReduce(definition.getMapReducer(),
									definition.getMapReducer(), definition.getViewVersion());
							} else {
								view.setMap(definition.getMapReducer(), definition.getViewVersion());
							}
						}
					}
				}

				addPushFilterToDB(database);

				// Installing the listener lets document changes on this database produce
				// DocumentChangedNotification posts.
				database.addChangeListener(getDatabaseChangeListener());

				return new DBTaskCompleteResult(true, null);
			}
		});
	}

	GetDatabaseResponse getDatabase(String databaseName) {
		databaseName = detokenizeDatabase(databaseName);
		Database database = null;
		DBTaskFailure taskFailure = null;
		Manager manager = getManager();
		if (manager != null) {
			try {
				// getExistingDatabase does not create a database; a missing one is reported as
				// NotFound with item DATABASE.
				database = getManager().getExistingDatabase(databaseName);
				if (database == null) {
					taskFailure = DBTaskFailure.NotFound()
                            .withItemNotFound(DBTaskFailure.ItemNotFound.DATABASE)
                            .withErrorMessage(String.format("No database named %s exists", databaseName));
				}
			} catch (Exception e) {
				taskFailure = DBTaskFailure.ExceptionThrown()
                        .withErrorMessage("Error getting database named: " + databaseName).withException(e);
				PredixSDKLogger.error(getClass().getName(),
					taskFailure + " : " + e.getMessage());
			}
		} else {
			taskFailure = DBTaskFailure.ErrorCondition().withErrorMessage("Data requested before Manager setup");
			PredixSDKLogger.error(getClass().getName(), DBTaskFailure.toString(taskFailure));
		}
		return new GetDatabaseResponse(database, taskFailure);
	}
	/** 
	 * Install push replication filters for this database 
	 */
	private void addPushFilterToDB(Database database) {
		// Registers each named filter on the database so assignPushFilter can later select it by
		// name; null definitions are skipped.
		for (Map.Entry<String, PushReplicationFilter> entry: PredixMobileConfiguration.pushReplicationFilterDefinitions.entrySet()) {
			String name = entry.getKey();
			PushReplicationFilter filter = entry.getValue();
			
			if (null != filter) {
				database.setFilter(name, filter.getPushFilter());
			}
		}
	}
	
	
	private DBTaskCompleteResult deleteDocument(String dbName, final String documentId) {
		return doActionOnDocument(dbName, documentId, "delete", new DoActionOnDocument() {
			@Override
			public DBTaskCompleteResult doAction(Document document) throws CouchbaseLiteException {
				// A false return from delete becomes an ErrorCondition failure; an exception from
				// it is reported by doActionOnDocument.
				if (document.delete()) {
					return new DBTaskCompleteResult(true, null);
				} else {
					DBTaskFailure taskFailure = DBTaskFailure.ErrorCondition().withErrorMessage(
							String.format("Failed to delete document: %s from database: %s",
									documentId, document.getDatabase().getName()));
					PredixSDKLogger.error(getClass().getName(),
							DBTaskFailure.toString(taskFailure));
					return new DBTaskCompleteResult(false, taskFailure);
				}
			}
		});
	}

	private DBTaskCompleteMapResult updateDocument(String dbName, final String documentId 
        ,final Map<String, Object> docMap) {
	    return new DBTaskCompleteMapResult(doActionOnDocument(dbName, documentId, "update",new DoActionOnDocument() {
            @Override
            public DBTaskCompleteResult doAction(Document document) throws CouchbaseLiteException {
                // The new revision's properties are replaced by docMap as given, so fields left
                // out of docMap are not carried over. The saved properties are returned.
                UnsavedRevision unsavedRevision =document.createRevision();
                unsavedRevision.setProperties(docMap);
                SavedRevision savedRevision = unsavedRevision.save();
                return new DBTaskCompleteMapResult(Boolean.valueOf(true), null, savedRevision.getProperties());
            }
        }));
    }

	private DBTaskCompleteMapResult getDocument(String dbName, final String documentId) {
	    return new DBTaskCompleteMapResult(doActionOnDocument(dbName, documentId, "get",new DoActionOnDocument() {
            public DBTaskCompleteResult doAction(Document document) throws CouchbaseLiteException {
                // Also used by verifyOneShotReplicationComplete to check for replicated documents.
                return new DBTaskCompleteMapResult(Boolean.valueOf(true), null, document.getProperties());
            }
        }));
    }

	private DBTaskCompleteMapResult createDocument(String dbName, final String documentId, final Map<String, Object> documentMap) {
		return new DBTaskCompleteMapResult(doActionOnDatabase(dbName, new DoActionOnDatabase() {
            @Override
            public DBTaskCompleteResult doAction(Database database) {
                Boolean success = false;
                DBTaskFailure taskFailure = null;
                Map<String, Object> result = null;
                Document document = null;

                // Use the given id if provided, otherwise let the database generate one
                if (documentId != null) {
                    // getDocument returns an existing document with that id or a new one.
                    // putProperties on an existing id fails unless documentMap carries its current
                    // revision, and that failure is reported as ExceptionThrown.
                    document = database.getDocument(documentId);
                } else {
                    document = database.createDocument();
                }
                try {
                    document.putProperties(documentMap);
                    PredixSDKLogger.trace(getClass().getName(), "Document with Id: " + document.getId() +
                        " created in Database: " + database.getName());
                    success = true;
                    result = document.getProperties();
                } catch (Exception e) {
                    taskFailure = DBTaskFailure.ExceptionThrown()
                        .withErrorMessage("Could not create document").withException(e);
                    PredixSDKLogger.error(getClass().getName(), taskFailure + " : " + e.getMessage());
                }
                return new DBTaskCompleteMapResult(success, taskFailure, result);
            }
        }));
	}

	private DBTaskCompleteMapResult addDocumentAttachments(String databaseName, String documentId, final DBStoreAttachment[] attachments) {
		return new DBTaskCompleteMapResult(this.doActionOnDocument(databaseName, documentId, "add attachment",
				new DoActionOnDocument() {
					@Override
					public DBTaskCompleteResult doAction(Document document) throws CouchbaseLiteException {
						DBTaskCompleteResult result = PredixCouchbaseManager.this.addDocumentAttachmentsToDocument(document, attachments);
						if (result.getSuccess()) {
							// After a successful save, the caller gets the properties of the
							// revision that now holds the attachments.
							return new DBTaskCompleteMapResult(true, null, document.getCurrentRevision().getProperties());
						} else {
							return new DBTaskCompleteMapResult(result);
						}
					}
				}));
	}

	private DBTaskCompleteMapResult getDocumentAttachments(String databaseName, String documentId) {

		return new DBTaskCompleteMapResult(this.doActionOnDocument(databaseName, documentId, "get attachments",
			new DoActionOnDocument() {
				@Override
				public DBTaskCompleteResult doAction(Document document) throws CouchbaseLiteException {
					DBTaskFailure taskFailure = null;
					// A document without a current revision falls through to the generic failure
					// at the end.
					SavedRevision currentRevision = document.getCurrentRevision();
					if (currentRevision != null) {
						List<Attachment> attachments = document
								.getCurrentRevision().getAttachments();
						if (attachments != null && attachments.size() > 0) {

							File userFile = PredixCouchbaseManager.this.context
								.getFilesDir();
							// Extracted files go under the user's files directory, in
							// WebApps/<name or id>/<revision id>. Example: name "app1" and
							// revision "3-x" give F/u1/WebApps/app1/3-x.
							File webAppFile = new File(userFile, "WebApps");
							String docPath = (String) document.getProperty("name");
							if (docPath == null) {
								docPath = documentId;
							}
							File docFile = new File(webAppFile, docPath);
							File revisionFile = new File(docFile, currentRevision.getId());

							try {
								// Both directories must resolve strictly inside their parents. A
								// name of "../x" escapes WebApps, and an empty name resolves to
								// WebApps itself; both are rejected.
								if (!isInsideDirectory(docFile, webAppFile)
									|| !isInsideDirectory(revisionFile, docFile)) {
									taskFailure = DBTaskFailure.ErrorCondition()
										.withErrorMessage("Attachment directory for document " + documentId
											+ " is outside of the web apps directory: " + docPath);
									PredixSDKLogger.error(getClass().getName(),
										DBTaskFailure.toString(taskFailure));
									return new DBTaskCompleteMapResult(false, taskFailure, null);
								}
							} catch (IOException e) {
								taskFailure = DBTaskFailure.ExceptionThrown()
									.withErrorMessage("Error resolving directory " + docFile.toString()
										+ " for saving attachments")
									.withException(e);
								PredixSDKLogger.error(getClass().getName(),
									DBTaskFailure.toString(taskFailure) + " : "	+ e.getMessage());
								return new DBTaskCompleteMapResult(false, taskFailure, null);
							}

							// An existing revision directory is treated as already extracted and
							// reused without reading the attachments again.
							boolean hasFilesUnderRevision = revisionFile.exists();
							try {
								if (!hasFilesUnderRevision) {
									if (docFile.exists()) {
										// Before extracting a new revision, the whole document
										// directory is removed, which also drops files from older
										// revisions.
										FileUtils.deleteDirectory(docFile);
									}
									for (Attachment attachment : attachments) {
										PredixSDKLogger.trace(getClass().getName(),
											String.format("Extracting attachments for document: %s, revision: %s, attachment: %s",
													documentId, currentRevision.getId(), attachment.getName()));
										hasFilesUnderRevision = PredixCouchbaseManager.this.saveAttachmentFile(attachment,
												revisionFile);
										// Extraction stops at the first attachment that fails.
										if (!hasFilesUnderRevision) {
											break;
										}
									}
								}

								if (hasFilesUnderRevision) {
									Map<String, Object> returnDoc = new HashMap<String, Object>();
									returnDoc.put("attachments_path", revisionFile.getCanonicalPath());
									returnDoc.put("_id", documentId);
									returnDoc.put("_rev", currentRevision.getId());
									returnDoc.put("document", currentRevision.getProperties());
									return new DBTaskCompleteMapResult(true, null, returnDoc);
								} else {
									// A failed extraction removes the partial revision directory,
									// so the next call starts over instead of reusing it.
									FileUtils.deleteDirectory(revisionFile);
								}
							} catch (IOException e) {
								taskFailure = DBTaskFailure.ExceptionThrown()
									.withErrorMessage("Error preparing directory " + docFile.toString()
										+ "for saving attachments")
									.withException(e);
								PredixSDKLogger.error(getClass().getName(),
									DBTaskFailure.toString(taskFailure) + " : "	+ e.getMessage());
							}

						} else {
							taskFailure = DBTaskFailure.NotFound()
                                .withErrorMessage("No attachments found for document with id: " + documentId +
                                        " in database: " + document.getDatabase().getName())
                                .withItemNotFound(DBTaskFailure.ItemNotFound.ATTACHMENT);
							PredixSDKLogger.error(getClass().getName(),
								DBTaskFailure.toString(taskFailure));
						}
					}

					// Covers the paths that set no specific failure, such as a missing current
					// revision or a failed extraction.
					if(taskFailure == null) {
						taskFailure = DBTaskFailure.ErrorCondition().withErrorMessage("Unable to extract " +
								"attachments from document: " + documentId);
					}
					return new DBTaskCompleteMapResult(false, taskFailure,
							null);
				}
		}));
	}

	/**
	 * Unpacks a zip attachment entry by entry into the revision directory, or copies any other
	 * attachment there as a single file named after it. Returns false only when reading or writing
	 * throws, or when the attachment name escapes the directory.
	 */
	boolean saveAttachmentFile(Attachment attachment, File revisionFile) {
		boolean success = false;
		String docId = attachment.getDocument().getId();
		String attachmentName = attachment.getName();
		String revisionPath = revisionFile.toString();
		InputStream attachmentContent = null;
		ZipInputStream zipStream = null;
		OutputStream fileStream = null;
		try {
			attachmentContent = attachment.getContent();
			// Marks the start of the content so reset() can rewind it when it turns out not to be
			// a zip archive.
			attachmentContent.mark(32);
			zipStream = new ZipInputStream(attachmentContent);
			ZipEntry entry = zipStream.getNextEntry();
			// A null first entry means the content is not a zip archive and goes to the plain-copy
			// branch.
			if (entry != null) {

				do {
					String entryName = entry.getName();
					PredixSDKLogger.debug(getClass().getName(),
						String.format("Processing file: %s", entryName));
					File thisEntryFile = new File(revisionFile, entryName);

					// Skip entries that would be extracted outside the revision directory
					if (!thisEntryFile.getCanonicalPath().startsWith(
							revisionFile.getCanonicalPath() + File.separator)) {
						PredixSDKLogger.error(getClass().getName(),
							String.format("Skipping zip entry outside of target directory: %s", entryName));
						// In a do-while loop, continue jumps to the loop condition, so the next
						// entry is still read after a skipped one.
						continue;
					}

					// When the parent directory cannot be created, the entry is skipped without an
					// error and the attachment still counts as saved. Directory entries only
					// create their parent here.
					if (thisEntryFile.getParentFile().exists()
						|| thisEntryFile.getParentFile().mkdirs()) {
						if (!entry.isDirectory()) {
							PredixSDKLogger.debug(getClass().getName(),
								String.format("Document: %s, extracting file \"%s\" from attachment \"%s\" to path: %s",
										docId, entryName, attachmentName, revisionPath));
							fileStream = new FileOutputStream(thisEntryFile);
							IOUtils.copy(zipStream, fileStream);
							// Each file stream is closed right after its copy; the finally block
							// closes the last one again, which closeQuietly allows.
							IOUtils.closeQuietly(fileStream);
						}
					}
				} while ((entry = zipStream.getNextEntry()) != null);

			} else {
				// Rewinds to the start of the content, undoing whatever the zip probe read.
				attachmentContent.reset();
				PredixSDKLogger.debug(getClass().getName(),
					String.format("Document: %s, copying file attachment \"%s\" to path: %s",
							docId, attachmentName, revisionPath));

				File attachmentFile = new File(revisionFile,
					attachment.getName());

				// Same containment check as for zip entries: a name such as "../a" returns false,
				// and the finally block still closes the streams.
				if (!isInsideDirectory(attachmentFile, revisionFile)) {
					PredixSDKLogger.error(getClass().getName(),
						String.format("Attachment name resolves outside of target directory: %s", attachmentName));
					return false;
				}

				if (attachmentFile.getParentFile().exists()
					|| attachmentFile.getParentFile().mkdirs()) {
					fileStream = new FileOutputStream(attachmentFile);
					IOUtils.copy(attachmentContent, fileStream);
					IOUtils.closeQuietly(fileStream);
				}
			}
			success = true;
		} catch (CouchbaseLiteException e) {
			PredixSDKLogger.error(getClass().getName(),
				String.format("Failed to retrieve attachment from database: %s, content-type: %s : %s",
						attachmentName, attachment.getContentType(), e.getMessage()));
		} catch (IOException e) {
			PredixSDKLogger.error(getClass().getName(),
					String.format("Failed to extract attachment: %s, content-type: %s : %s",
							attachmentName, attachment.getContentType(), e.getMessage()));
		}
		finally {
			IOUtils.closeQuietly(attachmentContent);
			IOUtils.closeQuietly(zipStream);
			IOUtils.closeQuietly(fileStream);
		}
		return success;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The appended separator keeps "/w/web2" from
	 * matching directory "/w/web", and treats the directory itself as not inside itself.
	 */
	private static boolean isInsideDirectory(File file, File directory) throws IOException {
		return file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator);
	}

	void postNotification(NotificationBase notification) {
		// Sends through the platform notification sender; the listeners and threads that receive
		// it are chosen there.
		getPlatform().getNotificationSender().postNotification(notification);
	}

	/**
	 * The name checked is the per-document notification name, so only documents someone has
	 * subscribed to produce notifications.
	 */
	boolean notifyServiceHasListenerForDocument(String documentId) {
		return NotifyServiceManager.controller
			.hasListenerForName(DocumentChangedNotification
					.notificationNameForDocumentId(documentId));
	}

	/**
	 * Adds every attachment to one unsaved revision and saves it only when all were accepted, so a
	 * failure leaves the document unchanged. Once one attachment fails, the rest are skipped.
	 */
	private DBTaskCompleteResult addDocumentAttachmentsToDocument(Document document, DBStoreAttachment[] attachments){
		boolean success = false;
		DBTaskFailure taskFailure = null;
		Map<String, Object> returnDoc = null;

		UnsavedRevision revision = document.createRevision();
		boolean allSucceeded = true;
		String failureMsg = String.format("Unable to add attachments:%%n");
		for(DBStoreAttachment attachment : attachments) {
			if (allSucceeded) {
				String name = getAttachmentName(attachment);
				String type = attachment.getContentType();

				if (name == null || type == null) {
					allSucceeded = false;
					failureMsg = String.format(
						"Attachment %s did not provide the required name or content type data",
							name);
				}

				// URL attachments give the URL to the revision; data attachments give a stream
				// over their bytes. Any other DBStoreAttachment type is rejected.
				if (attachment instanceof DBStoreURLAttachment) {
					URL url = ((DBStoreURLAttachment) attachment).getURL();
					if (url != null) {
						try {
							revision.setAttachment(name, type, url);
						} catch (RuntimeException e) {
							allSucceeded = false;
							taskFailure = DBTaskFailure.ExceptionThrown().withErrorMessage(
									"Could not load URL: " + url.toString()).withException(e);
							PredixSDKLogger.error(getClass().getName(),
									taskFailure + " : " + e.getCause().getMessage());
						}
					} else {
						allSucceeded = false;
						failureMsg = String.format(
							"Attachment %s did not provide the required url", name);
					}
				} else if (attachment instanceof DBStoreDataAttachment) {
					byte[] bytes = ((DBStoreDataAttachment) attachment).getData();
					if (bytes != null) {
						ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
						revision.setAttachment(name, type, stream);
					} else {
						allSucceeded = false;
						failureMsg = String.format(
							"Attachment %s did not provide the required byte array",name);
					}
				} else {
					allSucceeded = false;
					failureMsg= String.format(
							"Attachment %s was not expected interface type.", name);
				}
			}
		}

		if (allSucceeded) {
			try {
				revision.save();
				success = true;
			} catch (CouchbaseLiteException e) {
				taskFailure = DBTaskFailure.ExceptionThrown().withErrorMessage("Could not save document attachments.").withException(e);
				PredixSDKLogger.error(getClass().getName(), taskFailure + " : " + e.getMessage());
			}
		} else {
			taskFailure = DBTaskFailure.ErrorCondition().withErrorMessage(failureMsg);
			PredixSDKLogger.error(getClass().getName(), DBTaskFailure.toString(taskFailure));
		}
		return new DBTaskCompleteResult(success, taskFailure);
	}

	private String getAttachmentName(DBStoreAttachment attachment) {
		// A given name is used as is; otherwise one is generated.
		return (attachment.getName() == null) ? generateNameID(attachment) : attachment.getName();
	}

	private String generateNameID(DBStoreAttachment attachment) {
		if (attachment instanceof DBStoreURLAttachment) {
			// Uses the text after the last "/" of the URL; for example ".../files/a.png" gives
			// "a.png", and a URL ending in "/" gives an empty name.
			String urlString = ((DBStoreURLAttachment) attachment).getURL().toString();
			return urlString.substring(urlString.lastIndexOf('/') + 1);
		} else {
			// nextInt(9999) gives 0 to 9998, so names run from "fileName0" to "fileName9998".
			return "fileName" + random.nextInt(9999);
		}
	}

	private String detokenizeDatabase(String databaseName) {
		// Resolve database name if token (tilde "~") specified
		if (databaseName.equals("~")) {
			// Use system default database name for "~"
			databaseName = PredixMobileConfiguration.defaultDatabaseName;
		}
		return databaseName;
	}

	private void setPushReplication(Replication push) {
		pushReplication = push;
	}
	private void setPullReplication(Replication pull) {
		// Any pull set through here is treated as not yet initially replicated;
		// restartPullReplication sets the flag back to true right after calling this.
		hasReplicatedFirstTime = false;
		pullReplication = pull;
	}

	private Manager getManager() {
		return manager;
	}

	Replication.ChangeListener getReplicationChangeListener() {
		// Built on first use; its constructor reads the robust-detection settings at that moment.
		if (replicationChangeListener == null) {
			replicationChangeListener = new DBManagerReplicationChangeListener();
		}
		return replicationChangeListener;
	}

	Database.ChangeListener getDatabaseChangeListener() {
		// Built on first use and then shared by every database that setupDatabase prepares.
		if (databaseChangeListener == null) {
			databaseChangeListener = new DBManagerDatabaseChangeListener();
		}
		return databaseChangeListener;
	}

	/* ====================== Stats ====================== */
	private static Map<String, Object> addErrorDataToReplicationStatusMap(
		Map<String, Object> map, Throwable error) {

		if (error != null) {
			// Copies the map first, so the input, possibly an immutable one, is left untouched.
			map = new HashMap<String, Object>(map);
			map.put("lastErrorDescription", error.getMessage());
			if (error instanceof CouchbaseLiteException) {
				CouchbaseLiteException cblException = (CouchbaseLiteException) error;
				// Couchbase Lite exceptions report their status code; any other error is given the
				// fixed code 999.
				map.put("lastErrorCode",
						cblException.getCBLStatus().getCode());
			} else {
				map.put("lastErrorCode", 999);
			}
		}
		return map;
	}

	private static Map<String, Object> mapForReplication(
		Replication replication) {
		// Example result for a pull: {"status": "Idle", "changesCount": 10,
		// "completedChangesCount": 10, "channels": [...]}, plus the error fields when the
		// replicator has a last error.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status",
			replicationStatusToString(replication.getStatus()));
		map.put("changesCount", replication.getChangesCount());
		map.put("completedChangesCount",
			replication.getCompletedChangesCount());

		if (replication.isPull()) {
			// Channels are listed only for a pull that has at least one channel.
			if (replication.getChannels().size() > 0) {
				map.put("channels", replication.getChannels());
			}
		} else {
			String filterName = replication.getFilter();
			// A push with no filter reports no filter keys; its parameters are listed only when
			// the map is non-empty.
			if(filterName != null) {
				map.put("filter", filterName);
				Map<String, Object> filterParams = replication.getFilterParams();
				if (filterParams != null && filterParams.size() > 0) {
					map.put("parameters", filterParams);
				}
			}
		}
		map = addErrorDataToReplicationStatusMap(map,
			replication.getLastError());
		return map;
	}

 }
