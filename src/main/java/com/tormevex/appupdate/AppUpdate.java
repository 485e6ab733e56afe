package com.tormevex.appupdate;

/**
 * The newest version the update server offers: its title, APK address, release notes, version
 * name and version code.
 */
public class AppUpdate {
    /**
     * Fields stay null, and verCode 0, until their setters run.
     */
    private String title;
    private String url;
    private String remark;
    private String ver;
    /**
     * verCode is an int that can be compared with the installed code (AndroidUtils.isUpdate); ver
     * is text for display.
     */
    private int verCode;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }
}
