/*
 * Holds one notification's title, description and send time as strings, each with a getter and a
 * setter. The send time is kept as text, so any ordering or formatting is left to the caller.
 */
package in.gov.telvolix.enterationcard.models;

public class NotificationItem {
    private String title;
    private String description;
    private String sendTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
