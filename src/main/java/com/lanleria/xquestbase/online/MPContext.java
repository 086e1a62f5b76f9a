/*
 * Process-wide static fields hold the online identity and the server address. Any code can read or
 * write them, with no synchronisation.
 */
package com.lanleria.xquestbase.online;

/**
 * The online session: who this device and player are, and where the game's server is.
 */
public class MPContext {
	/**
	 * Base address of the eight calls. The system property xquest.serverUrl (for example
	 * http://127.0.0.1:8765/) points it at another server.
	 */
	public static String ServerUrl = System.getProperty("xquest.serverUrl", "https://game-service.example/");

	/**
	 * Every identity field starts null until some other code assigns it.
	 */
	public static String DeviceId;
	public static String AppVersion;
	public static String OsVersion;
	public static String PlayerId;
	public static String Passcode;
	public static String PlayerName;
}
