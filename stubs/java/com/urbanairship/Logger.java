// Stand-in for Urban Airship's Logger: holds the log level that the app sets.
package com.urbanairship;

public class Logger {
	public static int logLevel;
}
