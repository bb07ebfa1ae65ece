/*
 * Holds a short view of a family member (serial number, name, gender, age and relation) as
 * strings. Each field is filled by one setter and read by one getter, and several setter names
 * differ from their getters.
 */
package in.gov.telvolix.enterationcard.h;

public class FamilyMemberItem {
    // set by setSerialNo
    private String serialNumber;
    // set by setNameMal
    private String name;
    // set by setSex
    private String gender;
    private String age;
    // set by setRelationName
    private String relation;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return name;
    }

    public void setNameMal(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setSex(String gender) {
        this.gender = gender;
    }

    /**
     * Age is text, not a number, so ordering or range checks are left to the caller.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelationName(String relation) {
        this.relation = relation;
    }
}
