/*
 * Holds one owner-change record as plain strings: the serial number, the new owner's name, gender
 * and relation, and the old relation name. Each setter stores its argument as given, with no
 * checks, so null or empty values pass through unchanged, and three of the setters write fields
 * whose names differ from their own.
 */
package in.gov.telvolix.enterationcard.h;

public class SavedOwner {
    private String serialNo;
    // set by setNameMal
    private String newOwnerName;
    // set by setSex
    private String newOwnerGender;
    private String oldRelationName;
    // set by setNewRelationName
    private String newOwnerRelation;

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getNewOwnerName() {
        return newOwnerName;
    }

    public void setNameMal(String newOwnerName) {
        this.newOwnerName = newOwnerName;
    }

    public String getNewOwnerGender() {
        return newOwnerGender;
    }

    public void setSex(String newOwnerGender) {
        this.newOwnerGender = newOwnerGender;
    }

    public void setOldRelationName(String oldRelationName) {
        this.oldRelationName = oldRelationName;
    }

    public String getNewOwnerRelation() {
        return newOwnerRelation;
    }

    public void setNewRelationName(String newOwnerRelation) {
        this.newOwnerRelation = newOwnerRelation;
    }
}
