/*
 * Static endpoint strings. BIND_URL and TATAERAAPI_URL are built by joining HOST, the project name
 * and a handler path; the image and feed bases stand alone.
 */
package com.tormevex.baike;

public class URLS
{
	public static final String projectName = "tataeraapi";
	public static final String HOST = "http://api.example/";
	public static final String IMG_HOST_URL = "http://imgs.example/is/image.s?imageId=";
	public static final String BIND_URL = HOST + projectName
			+ "/bind.s?";
	public static final String TATAERAAPI_URL = HOST + projectName
			+ "/api.s?";

	public static final String FEED_URL = "http://feed.example/ireader/module.s?";
}
