/*
 * Holds a service name and an application number as strings, each returned exactly as set and null
 * until set.
 */
package in.gov.telvolix.enterationcard.h;

public class PendingApplication {
    // set by setFunName
    private String serviceName;
    private String applNo;

    public String getServiceName() {
        return serviceName;
    }

    public void setFunName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getApplNo() {
        return applNo;
    }

    public void setApplNo(String applNo) {
        this.applNo = applNo;
    }
}
