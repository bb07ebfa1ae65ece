/*
 * Records one name change for a member identified by serial number. It holds old and new names in
 * three languages plus a reason, each as a separate string. Old and new values are stored side by
 * side and are never compared or copied here, so a caller must set both to describe a change.
 */
package in.gov.telvolix.enterationcard.h;

public class NameChangeRecord {
    // set by setSerialNo
    private String serialNumber;
    // set by setOldMalName
    private String malayalamOld;
    // set by setNewMalName
    private String malayalamNew;
    // set by setOldEngName
    private String englishOld;
    // set by setNewEngName
    private String englishNew;
    // set by setNameChangeReason
    private String changeReason;
    /**
     * Set by setOldTamilName and setNewTamilName, whose names match their fields, unlike the other
     * name setters here.
     */
    private String oldTamilName;
    private String newTamilName;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMalayalamOld() {
        return malayalamOld;
    }

    public void setOldMalName(String malayalamOld) {
        this.malayalamOld = malayalamOld;
    }

    public String getMalayalamNew() {
        return malayalamNew;
    }

    public void setNewMalName(String malayalamNew) {
        this.malayalamNew = malayalamNew;
    }

    public String getEnglishOld() {
        return englishOld;
    }

    public void setOldEngName(String englishOld) {
        this.englishOld = englishOld;
    }

    public String getEnglishNew() {
        return englishNew;
    }

    public void setNewEngName(String englishNew) {
        this.englishNew = englishNew;
    }

    public String getChangeReason() {
        return changeReason;
    }

    /**
     * The reason is independent of the names; setting it neither requires nor changes any name
     * field.
     */
    public void setNameChangeReason(String changeReason) {
        this.changeReason = changeReason;
    }

    public void setOldTamilName(String oldTamilName) {
        this.oldTamilName = oldTamilName;
    }

    public void setNewTamilName(String newTamilName) {
        this.newTamilName = newTamilName;
    }
}
