/*
 * Holds one member's personal, identity, welfare-flag and earlier-record details as strings, one
 * field for each value. Each field has exactly one getter and one setter, and many setter names
 * differ from the field and getter they serve, so code that populates this object and code that
 * reads it use different names for the same value. Nothing is validated, converted or derived: dob
 * and age, or relation and relationName, are stored independently of each other.
 */
package in.gov.telvolix.enterationcard.h;

public class MemberDetails {
    // set by setSerialNo
    private String serialNumber;
    // set by setReasonSource
    private String source;
    /**
     * Free text with no enforced format; age is not computed from it, so the two may disagree.
     */
    private String dob;
    // set by setSex
    private String gender;
    private String age;
    // set by setNameMal
    private String name;
    // set by setNameEng
    private String englishName;
    // set by setProfessionName
    private String profession;
    /**
     * relationName and relation are two separate fields with their own setters, so writing one
     * never changes the other.
     */
    private String relationName;
    private String relation;
    // set by setMonthIncome
    private String income;
    /**
     * Kept apart from income, which setMonthIncome fills; no rule here ties this flag to the
     * amount.
     */
    private String incomeTaxPayee;
    // set by setVotersIdNo
    private String electionIdNo;
    // set by setUidNo
    private String adhaarNo;
    // set by setAadhaarEdit
    private String oldUidStatus;
    // set by setNri
    private String nrkStatus;
    // set by setApna
    private String annapoorna;
    // set by setWidow
    private String niralamba;
    /**
     * Set through its own setWidowCategory, independently of niralamba, which setWidow fills, so
     * either can be set without the other.
     */
    private String widowCategory;
    // set by setDependent
    private String asrayam;
    // set by setAsrayaLbName
    private String localBody;
    // set by setAsrayaIdNo
    private String lcIdNo;
    /**
     * Set and read through setAutism and getAutism, whose names match the field, unlike most flags
     * in this class.
     */
    private String autism;
    // set by setDeadlyDisease
    private String marakaRogam;
    // set by setOldSlNo
    private String oldSerialNo;
    /**
     * Separate from marakaRogam, so setDiseaseName and setDeadlyDisease each leave the other field
     * untouched.
     */
    private String diseaseName;
    // set by setPhysMentalDisorder
    private String manasikamSharirikm;
    // set by setBedRidden
    private String paraSahayam;
    // set by setOldRc
    private String oldRcNo;

    /**
     * Returns null until setSerialNo is called, since the field has no default value.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSource() {
        return source;
    }

    public void setReasonSource(String source) {
        this.source = source;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setSex(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public void setNameMal(String name) {
        this.name = name;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setNameEng(String englishName) {
        this.englishName = englishName;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfessionName(String profession) {
        this.profession = profession;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * Returns the same text that was set, so "5000" stays a string; callers must parse it for any
     * comparison.
     */
    public String getIncome() {
        return income;
    }

    public void setMonthIncome(String income) {
        this.income = income;
    }

    public String getIncomeTaxPayee() {
        return incomeTaxPayee;
    }

    public void setIncomeTaxPayee(String incomeTaxPayee) {
        this.incomeTaxPayee = incomeTaxPayee;
    }

    public String getElectionIdNo() {
        return electionIdNo;
    }

    public void setVotersIdNo(String electionIdNo) {
        this.electionIdNo = electionIdNo;
    }

    /**
     * Returns what setUidNo stored. oldUidStatus, set through setAadhaarEdit, is a separate value
     * and is not updated when this number changes.
     */
    public String getAdhaarNo() {
        return adhaarNo;
    }

    public void setUidNo(String adhaarNo) {
        this.adhaarNo = adhaarNo;
    }

    public String getOldUidStatus() {
        return oldUidStatus;
    }

    public void setAadhaarEdit(String oldUidStatus) {
        this.oldUidStatus = oldUidStatus;
    }

    public String getNrkStatus() {
        return nrkStatus;
    }

    public void setNri(String nrkStatus) {
        this.nrkStatus = nrkStatus;
    }

    public String getAnnapoorna() {
        return annapoorna;
    }

    public void setApna(String annapoorna) {
        this.annapoorna = annapoorna;
    }

    public String getNiralamba() {
        return niralamba;
    }

    public void setWidow(String niralamba) {
        this.niralamba = niralamba;
    }

    public String getWidowCategory() {
        return widowCategory;
    }

    public void setWidowCategory(String widowCategory) {
        this.widowCategory = widowCategory;
    }

    public String getAsrayam() {
        return asrayam;
    }

    public void setDependent(String asrayam) {
        this.asrayam = asrayam;
    }

    public String getLocalBody() {
        return localBody;
    }

    /**
     * localBody and lcIdNo are filled by their own setters and are not tied to asrayam, which
     * setDependent fills.
     */
    public void setAsrayaLbName(String localBody) {
        this.localBody = localBody;
    }

    public String getLcIdNo() {
        return lcIdNo;
    }

    public void setAsrayaIdNo(String lcIdNo) {
        this.lcIdNo = lcIdNo;
    }

    public String getAutism() {
        return autism;
    }

    public void setAutism(String autism) {
        this.autism = autism;
    }

    public String getMarakaRogam() {
        return marakaRogam;
    }

    public void setDeadlyDisease(String marakaRogam) {
        this.marakaRogam = marakaRogam;
    }

    public String getOldSerialNo() {
        return oldSerialNo;
    }

    /**
     * oldSerialNo is kept beside serialNumber instead of replacing it, so both the earlier and the
     * current serial can be read back.
     */
    public void setOldSlNo(String oldSerialNo) {
        this.oldSerialNo = oldSerialNo;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public String getManasikamSharirikm() {
        return manasikamSharirikm;
    }

    public void setPhysMentalDisorder(String manasikamSharirikm) {
        this.manasikamSharirikm = manasikamSharirikm;
    }

    public String getParaSahayam() {
        return paraSahayam;
    }

    public void setBedRidden(String paraSahayam) {
        this.paraSahayam = paraSahayam;
    }

    public String getOldRcNo() {
        return oldRcNo;
    }

    /**
     * Stores the earlier number as given; this class keeps no link between it and any current
     * number.
     */
    public void setOldRc(String oldRcNo) {
        this.oldRcNo = oldRcNo;
    }
}
