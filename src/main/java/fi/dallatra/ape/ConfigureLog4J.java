package fi.dallatra.ape;

import android.content.Context;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Initializes Log4j logging to logcat and to a rolling log file under the application data directory.
 *
 *  Valid methods are, if not sure what is applicable
 *   - debug: for debugging stuff, like current variables etc.
 *   - info: for temporary, for example, while featuring developing something
 *   - warn: for permanent, and possibly logic-breaking, to note about unusual situations
 *   - error: errors that can be handled eg. by gracefully warning the user and cancel an operation
 *   - fatal: errors that are un-handleable, like losing a connection to a SQLite db
 */
public class ConfigureLog4J
{
	// internal
	private static boolean alreadyConfigured = false;

	/** Configures log4j locating the logFile to a default android application file root path.*/
	public static void configure(Context context)
	{
		// Configuration runs once per process; later calls return at once, even with a different
		// context, so the roots below keep their first values.
		if(alreadyConfigured) return;
		else alreadyConfigured = true;
		final LogConfigurator logConfigurator = new LogConfigurator();

		// Log files go to the "ape" folder under the app's private data directory; app data is the
		// files directory, where openFileOutput writes.
		AppGlobals.LogFileRoot = context.getApplicationInfo().dataDir + File.separator + "ape";
		AppGlobals.AppDataRoot = context.getFilesDir().getPath();
		// mkdir creates only the last folder; dataDir itself already exists for an installed app.
		new File(AppGlobals.LogFileRoot).mkdir();

		final String logFile = AppGlobals.LogFileRoot + File.separator + "ape.log";
		logConfigurator.setFileName(logFile);
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setUseLogCatAppender(true);
		logConfigurator.setFilePattern("%d [%c] %p: %m%n"); // date time [class] level: message
		logConfigurator.setUseFileAppender(true);
		logConfigurator.setMaxFileSize(1024 * 128);  // max ~128k per file
		logConfigurator.setMaxBackupSize(8); // keep 8 files (i.e. about a mega)
		// Library loggers under org.apache log only errors, while the app's own loggers log from
		// DEBUG up.
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.configure();

		Logger log = Logger.getLogger(ConfigureLog4J.class.getSimpleName());
		log.info("-- LogConfigurator configured successfully! --");
		log.debug("LOG PATH: " + logFile);
	}

	/**
	 * Reads AppGlobals.LogFileRoot without setting it, and has no run-once guard, so repeated
	 * calls reconfigure.
	 */
	public static void configureForUnitTests()
	{
		final LogConfigurator logConfigurator = new LogConfigurator();

		final String logFile = AppGlobals.LogFileRoot + File.separator + "ape.log";
		logConfigurator.setFileName(logFile);
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setUseLogCatAppender(true);
		logConfigurator.setFilePattern("%d [%c] %p: %m%n"); // date time [class] level: message
		logConfigurator.setUseFileAppender(false);
		logConfigurator.configure();
	}

} // class
