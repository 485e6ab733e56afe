/*
 * Sets the default proxy of an Apache HttpClient from the active mobile APN. HttpApnSetting reads
 * the active network, maps known APN names either to a fixed proxy host or to no proxy, and for
 * names containing "#777" reads host and port from the preferred-APN row. setApn then stores the
 * result in the client's params.
 */
package com.tormevex.stat;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;

class HttpClientUtils {

	/**
	 * setApn calls this even when getProxy returns null.
	 */
	private static void addProxy(HttpClient client, HttpHost proxy) {
		client.getParams().setParameter("http.route.default-proxy", proxy);
	}

	static class HttpApnSetting {
		private final Context context;
		private final ConnectivityManager connectionManager;

		HttpApnSetting(Context context) {
			this.context = context;
			connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		/**
		 * Only a mobile network with a non-null APN name can yield a proxy; Wi-Fi, no network and
		 * unmatched or direct APNs return null. Names are lowercased and tested in order, so the
		 * first match wins.
		 */
		private HttpHost getProxy() {
			HttpHost proxy = null;
			NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String apnName = networkInfo.getExtraInfo();
				if (apnName != null) {
					apnName = apnName.toLowerCase();
					// The "net" names connect directly, while the matching "wap" names get a fixed
					// host with no explicit port.
					if (apnName.contains("cmnet")) {
						// direct connection, no proxy
					} else if (apnName.contains("cmwap")) {
						proxy = new HttpHost("10.0.0.172");
					} else if (apnName.contains("3gnet")) {
						// direct connection, no proxy
					} else if (apnName.contains("3gwap")) {
						proxy = new HttpHost("10.0.0.172");
					} else if (apnName.contains("uninet")) {
						// direct connection, no proxy
					} else if (apnName.contains("uniwap")) {
						proxy = new HttpHost("10.0.0.172");
					} else if (apnName.contains("ctnet")) {
						// direct connection, no proxy
					} else if (apnName.contains("ctwap")) {
						proxy = new HttpHost("10.0.0.200");
					} else if (apnName.contains("#777")) {
						Cursor c = context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"),
								new String[]{"proxy", "port"},
								null,
								null,
								null);

						if (c != null) {
							if (c.moveToFirst()) {
								String host = c.getString(0);
								// A host of three characters or fewer is ignored; a missing,
								// non-numeric or non-positive port becomes 80, e.g. "abc" parses
								// to 0 and then 80.
								if (host != null && host.length() > 3) {
									int port;
									try {
										port = Integer.parseInt(c.getString(1));
									} catch (NumberFormatException e) {
										port = 0;
									}
									if (port <= 0) {
										port = 80;
									}
									proxy = new HttpHost(host, port);
								}
							}
							// The cursor is closed whether or not a row was found.
							c.close();
						}
					}
				}
			}
			return proxy;
		}

		public void setApn(HttpClient httpClient) {
			addProxy(httpClient, getProxy());
		}
	}

}
