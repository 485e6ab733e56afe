/*
 * Sets an Apache HttpClient's parameters in place: timeouts, and on mobile networks a proxy route.
 * A client must be set up this way before it runs any requests.
 */
package com.tormevex.base.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientUtils {

    /**
     * One value, in milliseconds, limits both the connect and the wait for data; DownloadTask
     * passes 15000.
     */
    public static void setTimeout(HttpClient client, int timeout) {
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
    }

    /**
     * On a mobile network the client goes through the system's proxy, if one is set; otherwise
     * it connects directly.
     */
    public static void setApn(HttpClient client, Context context) {
        HttpHost proxy = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String host = Proxy.getDefaultHost();
        // On Wi-Fi, or when no system proxy host is set, proxy stays null and the client has no
        // default proxy route.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && host != null) {
            proxy = new HttpHost(host, Proxy.getDefaultPort());
        }
        client.getParams().setParameter("http.route.default-proxy", proxy);
    }
}
