package com.tormevex.msg;

import com.google.gson.annotations.Expose;

/**
 * A message to the user from ReceiveMsgsHandler, kept as JSON in the msg table. Status 0 is
 * unread, 1 read.
 */
public class Msg {
    @Expose
    private Long id;
    @Expose
    private int type;
    @Expose
    private String source;
    @Expose
    private String content;
    @Expose
    private String fromLabel;
    @Expose
    private String fromImgUrl;
    /**
     * Boxed, so it is null when the server leaves it out.
     */
    @Expose
    private Long updateTime;
    @Expose
    private int status;

    public Long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getContent() {
        return content;
    }

    /** The content as shown in the list: its "<br/>" line breaks become new lines. */
    public String toFormatContent() {
        // Only these two spellings are replaced; "<br>" and mixed case stay as they are. Null
        // content gives "".
        return content == null ? "" : content.replace("<br/>", "\n").replace("<BR/>", "\n");
    }

    public String getFromLabel() {
        return fromLabel;
    }

    public String getFromImgUrl() {
        return fromImgUrl;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Any status other than 1, including a missing one (0), counts as unread.
     */
    public boolean isReaded() {
        return status == 1;
    }
}
