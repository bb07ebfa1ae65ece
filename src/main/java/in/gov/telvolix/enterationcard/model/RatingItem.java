/*
 * Holds one rating record as strings: ardNo, fpsRating, rcNo, tsoCode, a comment description and
 * an entered time. Nothing is parsed or checked, so the rating and the time stay in whatever text
 * form the caller supplied. rcNo and tsoCode can be set but have no getter.
 */
package in.gov.telvolix.enterationcard.model;

public class RatingItem {
    private String ardNo;
    private String fpsRating;
    private String rcNo;
    private String tsoCode;
    private String commentDesc;
    private String enteredTime;

    public String getArdNo() {
        return ardNo;
    }

    public void setArdNo(String ardNo) {
        this.ardNo = ardNo;
    }

    public String getFpsRating() {
        return fpsRating;
    }

    public void setFpsRating(String fpsRating) {
        this.fpsRating = fpsRating;
    }

    public void setRcNo(String rcNo) {
        this.rcNo = rcNo;
    }

    public void setTsoCode(String tsoCode) {
        this.tsoCode = tsoCode;
    }

    public String getCommentDesc() {
        return commentDesc;
    }

    public void setCommentDesc(String commentDesc) {
        this.commentDesc = commentDesc;
    }

    public String getEnteredTime() {
        return enteredTime;
    }

    public void setEnteredTime(String enteredTime) {
        this.enteredTime = enteredTime;
    }
}
