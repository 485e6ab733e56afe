/*
 * Builds a FollowRead stamped with the current time; its digest is the MD5 of its content, which
 * FollowReadHSQLDataMan uses to skip duplicate content.
 */
package com.tormevex.readfollow;

import com.tormevex.base.util.Md5Util;

public class FollowReadFactory {

	public static FollowRead createFollowRead(String content, String source, String fromTitle, String fromId) {
		FollowRead fr = new FollowRead();
		fr.setContent(content);
		fr.setSource(source);
		fr.setUpdateTime(System.currentTimeMillis());
		fr.setDigest(Md5Util.MD5(content));
		fr.setFromTitle(fromTitle);
		fr.setFromId(fromId);
		return fr;
	}
}
