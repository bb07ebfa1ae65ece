/*
 * Plain holder of an application's number, service name, transaction id and document-attached
 * value, all strings stored exactly as set.
 */
package in.gov.telvolix.enterationcard.h;

public class ApplicationItem2 {
    // set by setApplNumber
    private String applicationNo;
    // set by setCardFunctionName
    private String serviceName;
    private String transactionId;
    private String docAttached;

    public String getApplicationNo() {
        return applicationNo;
    }

    /**
     * Only writer of applicationNo, read back through getApplicationNo.
     */
    public void setApplNumber(String applicationNo) {
        this.applicationNo = applicationNo;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setCardFunctionName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Takes a string, not a boolean, so any text the caller passes is kept as it is.
     */
    public void setDocAttached(String docAttached) {
        this.docAttached = docAttached;
    }
}
