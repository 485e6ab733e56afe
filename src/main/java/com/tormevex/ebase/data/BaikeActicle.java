package com.tormevex.ebase.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.tormevex.base.util.ReflectionUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * A baike/topic/video card. type tells how it is shown (text, image or video); a card may also
 * point at another item through targetType/targetId/target, and a "line" card is a note taken on
 * a line of another article (lineTargetType/lineTargetId).
 */
public class BaikeActicle implements Serializable {
    /**
     * A card with no type from the server keeps the field default, TYPE_TEXT.
     */
    private final static int TYPE_TEXT = 0;
    private final static int TYPE_IMAGE = 1;
    private final static int TYPE_VIDEO = 2;

    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private String imgUrl;
    @Expose
    private String landpage;//视频或语音地址
    @Expose
    private int type = TYPE_TEXT;
    @Expose
    private String category;
    @Expose
    private Integer userId;
    @Expose
    private String userName;
    @Expose
    private String photoUrl;
    @Expose
    private String sourceSite;
    @Expose
    private Long updateTime;
    @Expose
    private Integer commentNum;
    @Expose
    private Integer viewNum;
    @Expose
    private Integer speakTime;//毫秒
    /**
     * This is 0 when the server omits it.
     */
    @Expose
    private int own;//1 已关注作者
    /**
     * This is null when omitted; followRead() treats null as false.
     */
    @Expose
    private Integer followRead;//1 跟读
    @Expose
    private String targetType;
    @Expose
    private String targetId;
    @Expose
    private String targetTitle;
    /**
     * The shape depends on targetType. It is either already the matching record or a Map from
     * parsing.
     */
    @Expose
    private Object target;
    @Expose
    private String lineTargetType;
    @Expose
    private String lineTargetId;

    public boolean isVideoType() {
        return type == TYPE_VIDEO;
    }

    public boolean isImageType() {
        return type == TYPE_IMAGE;
    }

    /**
     * A note on a line of another article: both the source type and id are known.
     */
    public boolean isLine() {
        // If either field is null or empty, the card is not a line.
        return !TextUtils.isEmpty(lineTargetType) && !TextUtils.isEmpty(lineTargetId);
    }

    /**
     * A video card whose target is a listening article (opened by targetId).
     */
    public boolean isVideoListen() {
        return isVideoType() && listen();
    }

    public boolean followRead() {
        // The null check comes first, so unboxing never throws.
        return followRead != null && followRead == 1;
    }

    public String toCategoryLabel() {
        // This never returns null, so it can go straight into a label.
        return category == null ? "" : category;
    }

    /* The target kind; values as in TataActicle.TYPE_*, case ignored. */

    public boolean baike() {
        // The call is made on the constant, so a null targetType gives false instead of throwing.
        return TataActicle.TYPE_BAIKE.equalsIgnoreCase(targetType);
    }

    public boolean book() {
        return TataActicle.TYPE_BOOK.equalsIgnoreCase(targetType);
    }

    public boolean read() {
        return TataActicle.TYPE_READ.equalsIgnoreCase(targetType);
    }

    public boolean radio() {
        return TataActicle.TYPE_RADIO.equalsIgnoreCase(targetType);
    }

    public boolean listen() {
        // "audio" counts as a listening target as well.
        return TataActicle.TYPE_LISTEN.equalsIgnoreCase(targetType) || "audio".equalsIgnoreCase(targetType);
    }

    /**
     * These xValue methods do not check targetType; call the one whose predicate (baike(), book()
     * and so on) is true.
     */
    public BaikeActicle baikeValue() {
        return targetValue(BaikeActicle.class);
    }

    public Book bookValue() {
        return targetValue(Book.class);
    }

    public ReadActicle readValue() {
        return targetValue(ReadActicle.class);
    }

    public Radio radioValue() {
        return targetValue(Radio.class);
    }

    public ListenActicle listenValue() {
        return targetValue(ListenActicle.class);
    }

    /**
     * After Gson/reflection parsing the target is a Map, so it is filled into the record; null
     * when there is no target or it cannot be read.
     */
    private <T> T targetValue(Class<T> c) {
        // A target already of the asked class is returned as is.
        if (c.isInstance(target)) {
            return c.cast(target);
        }
        if (target instanceof Map) {
            try {
                // The filled object is not stored back in target, so each call fills again. Any
                // failure while filling gives null instead of throwing.
                return c.cast(ReflectionUtil.fillObjectByReflect(c, (Map) target));
            } catch (Exception e) {
            }
        }
        return null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLandpage() {
        return landpage;
    }

    /**
     * Expects 0 (text), 1 (image) or 2 (video); any other value is neither image nor video.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getSourceSite() {
        return sourceSite;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public Integer getViewNum() {
        return viewNum;
    }

    public Integer getSpeakTime() {
        return speakTime;
    }

    public int getOwn() {
        return own;
    }

    public void setOwn(int own) {
        this.own = own;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public Object getTarget() {
        return target;
    }

    public String getLineTargetType() {
        return lineTargetType;
    }

    public String getLineTargetId() {
        return lineTargetId;
    }
}
