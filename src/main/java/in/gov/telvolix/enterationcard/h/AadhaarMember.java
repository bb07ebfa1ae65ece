package in.gov.telvolix.enterationcard.h;

public class AadhaarMember {
    // also set by setSerialNo, setMemId
    private String memberId;
    // set by setNameEng; also read by getMemberName
    private String englishName;
    // set by setNameMal, setName
    private String malayalamName;
    // set by setUidNo
    private String adhaarNo;
    // set by setUidNoEntry
    private String newAdhaarNo;
    // set by setUserSubmit
    private String status;
    private String uidAuth;
    private String nri;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setSerialNo(String memberId) {
        this.memberId = memberId;
    }

    public void setMemId(String memberId) {
        this.memberId = memberId;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getMemberName() {
        return englishName;
    }

    public void setNameEng(String englishName) {
        this.englishName = englishName;
    }

    public String getMalayalamName() {
        return malayalamName;
    }

    public void setNameMal(String malayalamName) {
        this.malayalamName = malayalamName;
    }

    public void setName(String malayalamName) {
        this.malayalamName = malayalamName;
    }

    public String getAdhaarNo() {
        return adhaarNo;
    }

    public void setUidNo(String adhaarNo) {
        this.adhaarNo = adhaarNo;
    }

    public String getNewAdhaarNo() {
        return newAdhaarNo;
    }

    public void setUidNoEntry(String newAdhaarNo) {
        this.newAdhaarNo = newAdhaarNo;
    }

    public String getStatus() {
        return status;
    }

    public void setUserSubmit(String status) {
        this.status = status;
    }

    public void setUidAuth(String uidAuth) {
        this.uidAuth = uidAuth;
    }

    public void setNri(String nri) {
        this.nri = nri;
    }
}
