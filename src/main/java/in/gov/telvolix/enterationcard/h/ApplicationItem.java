/*
 * Plain holder of one application's number, transaction id, service name, date and status, each a
 * string kept exactly as set, with no parsing or validation.
 */
package in.gov.telvolix.enterationcard.h;

public class ApplicationItem {
    // set by setApplNumber
    private String applNo;
    private String transactionId;
    // set by setCardFunctionName
    private String serviceName;
    // set by setApplDate
    private String date;
    private String status;

    public String getApplNo() {
        return applNo;
    }

    /**
     * Paired with getApplNo despite the different name; it is the only writer of applNo.
     */
    public void setApplNumber(String applNo) {
        this.applNo = applNo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setCardFunctionName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDate() {
        return date;
    }

    /**
     * Stored as given text, unparsed, so its format is whatever the caller passes.
     */
    public void setApplDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
