/*
 * Holds one application as plain strings: its number, date, name and five status values, from
 * received to rejected. The constructor sets all of them once; they are read through getters, and
 * there are no setters.
 */
package in.gov.telvolix.enterationcard;

public class ApplicationItem {
    private String number;
    private String date;
    private String receivedStatus;
    private String forwardedStatus;
    private String approvedStatus;
    private String issuedStatus;
    private String rejectedStatus;
    private String name;

    /**
     * All eight arguments are strings, so a swapped pair still compiles; callers must pass them in
     * this order, with the status values between date and name.
     */
    public ApplicationItem(String number, String date, String receivedStatus, String forwardedStatus, String approvedStatus, String issuedStatus, String rejectedStatus, String name) {
        this.number = number;
        this.date = date;
        this.receivedStatus = receivedStatus;
        this.forwardedStatus = forwardedStatus;
        this.approvedStatus = approvedStatus;
        this.issuedStatus = issuedStatus;
        this.rejectedStatus = rejectedStatus;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getReceivedStatus() {
        return receivedStatus;
    }

    public String getForwardedStatus() {
        return forwardedStatus;
    }

    public String getApprovedStatus() {
        return approvedStatus;
    }

    public String getIssuedStatus() {
        return issuedStatus;
    }

    public String getRejectedStatus() {
        return rejectedStatus;
    }

    public String getName() {
        return name;
    }
}
