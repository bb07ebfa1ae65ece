/*
 * Holds one member's serial number, name, current and old nri values, and a reason. Each is stored
 * as a string, unchanged, by its setter.
 */
package in.gov.telvolix.enterationcard.h;

public class MemberEntry {
    // set by setSerialNo
    private String serialNumber;
    // set by setMemberName
    private String name;
    // set by setNewNri
    private String nriStatus;
    /**
     * Written by setOldNri and held separately from nriStatus, which setNewNri fills, so setting
     * one leaves the other as it was.
     */
    private String oldNri;
    // set by setReasonDescription
    private String reason;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return name;
    }

    public void setMemberName(String name) {
        this.name = name;
    }

    public String getNriStatus() {
        return nriStatus;
    }

    public void setNewNri(String nriStatus) {
        this.nriStatus = nriStatus;
    }

    public void setOldNri(String oldNri) {
        this.oldNri = oldNri;
    }

    public String getReason() {
        return reason;
    }

    public void setReasonDescription(String reason) {
        this.reason = reason;
    }
}
