/*
 * Holds one member's serial, name, age, gender and uid as strings, where several differently named
 * getters and setters share the serialNo and name fields. Because they share storage, the last
 * setter called wins: setSerialNo("3") followed by setGasCompanyCode("7") makes getSerialNo,
 * getMemberId and getGasCompanyCode all return "7". The same holds for name, where setNameMal,
 * setMemberName, setGasCompany and setName all overwrite one another.
 */
package in.gov.telvolix.enterationcard.h;

public class MemberItem {
    // also set by setGasCompanyCode; also read by getMemberId, getGasCompanyCode
    private String serialNo;
    // also set by setNameMal, setMemberName, setGasCompany; also read by getMemberName
    private String name;
    private String age;
    private String gender;
    /**
     * Written only by setUid and kept apart from serialNo, so the aliased setters do not affect
     * it.
     */
    private String uid;

    public String getSerialNo() {
        return serialNo;
    }

    public String getMemberId() {
        return serialNo;
    }

    public String getGasCompanyCode() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setGasCompanyCode(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getName() {
        return name;
    }

    public String getMemberName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameMal(String name) {
        this.name = name;
    }

    public void setMemberName(String name) {
        this.name = name;
    }

    public void setGasCompany(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
