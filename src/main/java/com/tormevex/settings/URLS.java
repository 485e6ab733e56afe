/*
 * Holds the API base address: host, then project name, then the api.s? prefix.
 */
package com.tormevex.settings;

public class URLS {
	public static final String projectName="tataeraapi";
	public static final String HOST="http://service.example/";
	public static final String TATAERAAPI_URL=HOST+projectName+"/api.s?";
}
