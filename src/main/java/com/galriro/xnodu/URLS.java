/*
 * Base addresses of the API and file services, with the API and upload endpoints built by
 * appending fixed paths to them.
 */
package com.galriro.xnodu;

public class URLS {

    public static final String projectName = "tataeraapi";

    public final static String HOST = "http://api.appservice.example/";

    public final static String FILESYSTEM_URL = "http://files.appservice.example/";

    public final static String TATAERAAPI_URL = HOST + projectName+"/api.s?";

    public final static String FILEUPLOAD_URL = FILESYSTEM_URL+"filesystem/file.s";

}
