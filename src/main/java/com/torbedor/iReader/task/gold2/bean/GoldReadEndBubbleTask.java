/*
 * Adds a read-end bubble's display data (title, text, extension settings, bubble and server state)
 * to the counts and reward state that GoldTasknd keeps.
 */
package com.torbedor.iReader.task.gold2.bean;

/** The read-end bubble tasks (types 28 and 29): a title, a text, their settings, bubble and state. */
public class GoldReadEndBubbleTask extends GoldTasknd {
    private String showName;
    private String content;
    private Extension extension;
    private Bubble bubble;
    /**
     * The server's draw record (time and today's count), kept apart from the inherited done/undone
     * status.
     */
    private SStatus sStatus;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public Bubble getBubble() {
        return bubble;
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
    }

    public SStatus getSStatus() {
        return sStatus;
    }

    /**
     * Sets sStatus only; the inherited status changes only through createAward.
     */
    public void setStatus(SStatus status) {
        this.sStatus = status;
    }
}
