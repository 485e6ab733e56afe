/*
 * One credit record as served and cached: id, user, update time, operation type, gold and silver
 * coin amounts and a remark. Every field is a boxed type, so any of them may be null. @Expose only
 * takes effect if the shared Gson instance is built to skip unannotated fields. getOperateTypeStr
 * maps the operation type code to a display label.
 */
package com.tormevex.usercredit;

import com.google.gson.annotations.Expose;

public class UserCreditItem {
    @Expose
    private Long id;
    @Expose
    private Integer userId;

    @Expose
    private Long updateTime;  //日期

    @Expose
    private String operateType;//操作类型

    @Expose
    private Integer goldcoins;  //金币

    @Expose
    private Integer silvercoins;  //银币


    @Expose
    private String remark;  //备注

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }


    /**
     * Calling equalsIgnoreCase on the literal means a null operateType simply falls through to the
     * final else. Matching ignores case, so "SHARE" gives the same label as "share". baike, radio,
     * book, audio and read all share one comment label, and any unlisted code gets the default
     * label.
     */
    public String getOperateTypeStr() {
        if ("share".equalsIgnoreCase(operateType)) {
            return "分享激励";
        } else if ("baike".equalsIgnoreCase(operateType)) {
            return "评论激励";
        } else if ("followread".equalsIgnoreCase(operateType)) {
            return "跟读激励";
        } else if ("feed".equalsIgnoreCase(operateType)) {
            return "建议激励";
        } else if ("person".equalsIgnoreCase(operateType)) {
            return "留言激励";
        } else if ("radio".equalsIgnoreCase(operateType)) {
            return "评论激励";
        } else if ("book".equalsIgnoreCase(operateType)) {
            return "评论激励";
        } else if ("audio".equalsIgnoreCase(operateType)) {
            return "评论激励";
        } else if ("read".equalsIgnoreCase(operateType)) {
            return "评论激励";
        } else {
            return "其他激励";
        }
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public Integer getGoldcoins() {
        return goldcoins;
    }

    public void setGoldcoins(Integer goldcoins) {
        this.goldcoins = goldcoins;
    }

    public Integer getSilvercoins() {
        return silvercoins;
    }

    public void setSilvercoins(Integer silvercoins) {
        this.silvercoins = silvercoins;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
