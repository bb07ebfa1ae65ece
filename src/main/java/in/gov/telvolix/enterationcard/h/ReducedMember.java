/*
 * Holds one member's serial number and name, with a destination state, destination place and
 * reason, all as strings that are stored unchanged.
 */
package in.gov.telvolix.enterationcard.h;

public class ReducedMember {
    private String serialNo;
    /**
     * serialNo and memberName use setters that match their names; the destination and reason
     * fields are written through differently named setters.
     */
    private String memberName;
    // set by setStateName
    private String destState;
    // set by setDestinationPlace
    private String destPlace;
    // set by setReductionReason
    private String reason;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getDestState() {
        return destState;
    }

    /**
     * State and place are separate values, so setting one leaves the other unchanged and both must
     * be set for a full destination.
     */
    public void setStateName(String destState) {
        this.destState = destState;
    }

    public String getDestPlace() {
        return destPlace;
    }

    public void setDestinationPlace(String destPlace) {
        this.destPlace = destPlace;
    }

    public String getReason() {
        return reason;
    }

    public void setReductionReason(String reason) {
        this.reason = reason;
    }
}
