package com.tormevex.quanzi;

import com.google.gson.annotations.Expose;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.comment.Comment;
import com.tormevex.ebase.data.BaikeActicle;

import java.util.Map;

/**
 * One message of the circle: what a user (fromId, userName, photoUrl) said (say, a comment as the
 * server sends it) about an item (type, targetId, title, imgUrl; target, the item itself).
 */
public class QuanziMsg {
    @Expose
    private Long id;
    @Expose
    private String fromId;
    @Expose
    private String userName;
    @Expose
    private String photoUrl;
    @Expose
    private String type;
    @Expose
    private String targetId;
    @Expose
    private String title;
    @Expose
    private String imgUrl;
    /**
     * Primitive, so a missing time reads as 0.
     */
    @Expose
    private long updateTime;
    /**
     * Object, because a JSON object arrives as a Map. toComment and toBaike turn it into a typed
     * object.
     */
    @Expose
    private Object say;
    @Expose
    private Object target;

    /**
     * Case-insensitive match on "baike".
     */
    public boolean isBike() {
        return "baike".equalsIgnoreCase(type);
    }

    /** say as a Comment; null when there is none. */
    public Comment toComment() {
        // Any value that is not a Map, null included, gives null.
        return say instanceof Map ? (Comment) ReflectionUtil.fillObjectByReflect(Comment.class, (Map) say) : null;
    }

    /** target as a BaikeActicle; null when there is none. */
    public BaikeActicle toBaike() {
        return target instanceof Map ? (BaikeActicle) ReflectionUtil.fillObjectByReflect(BaikeActicle.class, (Map) target) : null;
    }

    public Long getId() {
        return id;
    }

    public String getFromId() {
        return fromId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public Object getSay() {
        return say;
    }
}
