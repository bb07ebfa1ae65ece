/*
 * Pairs a comment code with its description. Both setters store the value as given, and only the
 * code has a getter.
 */
package in.gov.telvolix.enterationcard.model;

public class CommentItem {
    private String commentCode;
    private String commentDesc;

    public String getCommentCode() {
        return commentCode;
    }

    public void setCommentCode(String commentCode) {
        this.commentCode = commentCode;
    }

    public void setCommentDesc(String commentDesc) {
        this.commentDesc = commentDesc;
    }
}
