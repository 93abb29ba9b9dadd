/*
 * Global mutable state shared by the activities, the tasks and the tests; the tests point
 * serverUrl at their local server.
 */
package com.evvovo.utils;

public class Constants {
    public static boolean isLogged, isAppOpen, updateEnabled;
    public static String latestVersionCode, updateMessage;
    public static String serverUrl = "http://localhost:8000/";
}
