/*
 * Holds one member's requested profession change as strings: new profession, income tax payee
 * value, income, nri value and a reason. The change is identified by a serial number and member
 * name.
 */
package in.gov.telvolix.enterationcard.h;

public class ProfessionApplication {
    /**
     * The only field whose setter and getter names both match it; every other value is written
     * through a setter named differently from the getter that reads it.
     */
    private String serialNo;
    // set by setMemName
    private String memberName;
    // set by setNewProfession
    private String professionName;
    // set by setItPayee
    private String newItPay;
    // set by setIncome
    private String newIncome;
    // set by setReason
    private String changingReason;
    // set by setNri
    private String newNri;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemName(String memberName) {
        this.memberName = memberName;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setNewProfession(String professionName) {
        this.professionName = professionName;
    }

    public String getNewItPay() {
        return newItPay;
    }

    public void setItPayee(String newItPay) {
        this.newItPay = newItPay;
    }

    public String getNewIncome() {
        return newIncome;
    }

    /**
     * Income is stored as text exactly as given, so "12000" stays a string and parsing is left to
     * the caller.
     */
    public void setIncome(String newIncome) {
        this.newIncome = newIncome;
    }

    public String getChangingReason() {
        return changingReason;
    }

    public void setReason(String changingReason) {
        this.changingReason = changingReason;
    }

    public String getNewNri() {
        return newNri;
    }

    public void setNri(String newNri) {
        this.newNri = newNri;
    }
}
