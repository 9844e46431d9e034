/*
 * Mutable bean for one stored notification, holding the message id, type code, title, detail, an
 * optional job id and the opened flag. Until a setter runs, the fields are null or 0, so a new
 * object reads as unopened with a type of 0, which falls under information.
 */
package dev.ttx.data;

/**
 * A received notification, kept in SQLite by DbQueriesManager.
 */
public class NotificationData {
    /**
     * Id of the notification message.
     */
    private String messageId;
    /** 1 transport, 2 document, 3 accounting, other: information. */
    private int type;
    private String title;
    private String detail;
    /** Job to open, if any. */
    private String pacjobId;
    /** 0 = not opened yet, 1 = opened. */
    private int isOpened;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPacjobId() {
        return pacjobId;
    }

    public void setPacjobId(String pacjobId) {
        this.pacjobId = pacjobId;
    }

    public int getIsOpened() {
        // Returns the stored 0/1 flag as it is, not a boolean.
        return isOpened;
    }

    public void setIsOpened(int isOpened) {
        this.isOpened = isOpened;
    }
}
