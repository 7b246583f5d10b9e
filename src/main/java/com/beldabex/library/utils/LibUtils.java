package com.beldabex.library.utils;

/**
 * Fixed values shared by the library.
 */
public class LibUtils {

	/** The four ad lists, in the order that getAlertData, getCPMData, getLiveCPMData and getAppsData use. */
	public static final String[] Keys = { "alert", "cpm", "livecpm", "apps" };

	/** The ad server's address. A game or a test sets it before startLibrary. */
	public static String SERVER_URL = "http://localhost:8080";
}
