/*
 * Holds one set of gas connection details as strings: connection, consumer number, cylinder count,
 * company, agency code, agency name and change reason. Each is stored unchanged by its setter, and
 * most setter names differ from the getters that read the values back.
 */
package in.gov.telvolix.enterationcard.h;

public class GasDetail {
    // set by setGasAvailable
    private String connection;
    // set by setGasConsumerNumber
    private String consumer;
    // set by setNumberOfCylinders
    private String totalCylinder;
    // set by setGasCompany
    private String company;
    /**
     * Kept apart from agency, which setDistributorName fills, so setting one leaves the other
     * unchanged.
     */
    private String gasAgencyCode;
    // set by setDistributorName
    private String agency;
    // set by setReason
    private String changeReason;

    public String getConnection() {
        return connection;
    }

    public void setGasAvailable(String connection) {
        this.connection = connection;
    }

    public String getConsumer() {
        return consumer;
    }

    public void setGasConsumerNumber(String consumer) {
        this.consumer = consumer;
    }

    public String getTotalCylinder() {
        return totalCylinder;
    }

    /**
     * The cylinder count is stored as text, so a value such as "2" must be parsed before any
     * arithmetic.
     */
    public void setNumberOfCylinders(String totalCylinder) {
        this.totalCylinder = totalCylinder;
    }

    public String getCompany() {
        return company;
    }

    public void setGasCompany(String company) {
        this.company = company;
    }

    public void setGasAgencyCode(String gasAgencyCode) {
        this.gasAgencyCode = gasAgencyCode;
    }

    public String getAgency() {
        return agency;
    }

    public void setDistributorName(String agency) {
        this.agency = agency;
    }

    public String getChangeReason() {
        return changeReason;
    }

    public void setReason(String changeReason) {
        this.changeReason = changeReason;
    }
}
