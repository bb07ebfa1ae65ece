/*
 * Carries one member's transfer as strings: the serial number, the member's name, the reason for
 * the change, and the destination in two fields, destinationTso and destTsoCode. Setters store
 * their arguments unchecked. Three setters are named differently from the fields they fill, so
 * setNameMal fills memberName, and the getters follow the field names.
 */
package in.gov.telvolix.enterationcard.h;

public class TransferMember {
    // set by setSerialNo
    private String serialNumber;
    // set by setNameMal
    private String memberName;
    // set by setReason
    private String changeReason;
    private String destinationTso;
    // set by setDestinationTsoCode
    private String destTsoCode;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setNameMal(String memberName) {
        this.memberName = memberName;
    }

    public String getChangeReason() {
        return changeReason;
    }

    public void setReason(String changeReason) {
        this.changeReason = changeReason;
    }

    public String getDestinationTso() {
        return destinationTso;
    }

    public void setDestinationTso(String destinationTso) {
        this.destinationTso = destinationTso;
    }

    public String getDestTsoCode() {
        return destTsoCode;
    }

    public void setDestinationTsoCode(String destTsoCode) {
        this.destTsoCode = destTsoCode;
    }
}
