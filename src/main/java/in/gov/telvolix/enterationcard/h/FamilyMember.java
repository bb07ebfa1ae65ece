/*
 * Holds one family member's personal, identity and welfare-flag details as strings, one field for
 * each value. Each field has exactly one setter and one getter, and most setter names differ from
 * the getter that reads the same field, so code that fills this object and code that reads it use
 * different names. No method validates, trims or converts its input, and no field is derived from
 * another.
 */
package in.gov.telvolix.enterationcard.h;

public class FamilyMember {
    // set by setSerialNo
    private String serialNumber;
    // set by setNameMal
    private String name;
    // set by setNameEng
    private String englishName;
    /**
     * Stored as whatever text the caller supplies; no date format is enforced and age is not
     * computed from it.
     */
    private String dob;
    /**
     * Kept separately from dob, so the two can disagree if only one of them is updated.
     */
    private String age;
    // set by setRelationName
    private String relation;
    // set by setSex
    private String gender;
    /**
     * Its setter name matches the field, as with dob, age, sourceId and incomeTaxPayee; every
     * other field is written through a setter named differently from its getter.
     */
    private String profession;
    // set by setMonthIncome
    private String income;
    // set by setUidNo
    private String aadhaarNo;
    // set by setVotersIdNo
    private String electionIdNo;
    // set by setSourceName
    private String source;
    /**
     * Independent of source: setSourceName and setSourceId each leave the other field untouched.
     */
    private String sourceId;
    // set by setNri
    private String nrkStatus;
    // set by setApna
    private String annapoorna;
    // set by setWdw
    private String niralamba;
    /**
     * No rule here ties this value to income or profession; each is set on its own.
     */
    private String incomeTaxPayee;
    // set by setAsya
    private String asrayam;
    // set by setAtsm
    private String autism;
    // set by setDsese
    private String marakaRogam;
    // set by setHdpd
    private String mentalPhysicalDisability;
    // set by setBdrdn
    private String paraSahayam;
    // set by setDeseaseType
    private String diseaseName;
    // set by setWidowType
    private String widowCategory;
    // set by setAsrayaLbName
    private String localBody;
    // set by setAsrayaIdNo
    private String lcIdNo;
    // set by setNewSerialNo
    private String aadhaarChecked;

    /**
     * Returns null until setSerialNo is called, since the field has no default value.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * name and englishName are separate fields, so either can be null while the other is set.
     */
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

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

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

    public String getGender() {
        return gender;
    }

    public void setSex(String gender) {
        this.gender = gender;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * Income comes back as the same text that was set, so "5000" stays a string and an empty
     * string is kept as empty.
     */
    public String getIncome() {
        return income;
    }

    public void setMonthIncome(String income) {
        this.income = income;
    }

    /**
     * Returns exactly what setUidNo stored; no format check or masking happens here.
     */
    public String getAadhaarNo() {
        return aadhaarNo;
    }

    public void setUidNo(String aadhaarNo) {
        this.aadhaarNo = aadhaarNo;
    }

    public String getElectionIdNo() {
        return electionIdNo;
    }

    public void setVotersIdNo(String electionIdNo) {
        this.electionIdNo = electionIdNo;
    }

    public String getSource() {
        return source;
    }

    public void setSourceName(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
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

    public void setWdw(String niralamba) {
        this.niralamba = niralamba;
    }

    public String getIncomeTaxPayee() {
        return incomeTaxPayee;
    }

    public void setIncomeTaxPayee(String incomeTaxPayee) {
        this.incomeTaxPayee = incomeTaxPayee;
    }

    public String getAsrayam() {
        return asrayam;
    }

    public void setAsya(String asrayam) {
        this.asrayam = asrayam;
    }

    public String getAutism() {
        return autism;
    }

    public void setAtsm(String autism) {
        this.autism = autism;
    }

    public String getMarakaRogam() {
        return marakaRogam;
    }

    public void setDsese(String marakaRogam) {
        this.marakaRogam = marakaRogam;
    }

    public String getMentalPhysicalDisability() {
        return mentalPhysicalDisability;
    }

    public void setHdpd(String mentalPhysicalDisability) {
        this.mentalPhysicalDisability = mentalPhysicalDisability;
    }

    public String getParaSahayam() {
        return paraSahayam;
    }

    public void setBdrdn(String paraSahayam) {
        this.paraSahayam = paraSahayam;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    /**
     * diseaseName is separate from marakaRogam, so setDeseaseType and setDsese each leave the
     * other field as it was.
     */
    public void setDeseaseType(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public String getWidowCategory() {
        return widowCategory;
    }

    /**
     * widowCategory is independent of niralamba, which setWdw fills, so setting one does not clear
     * or change the other.
     */
    public void setWidowType(String widowCategory) {
        this.widowCategory = widowCategory;
    }

    public String getLocalBody() {
        return localBody;
    }

    /**
     * localBody and lcIdNo are filled separately and are not tied to asrayam, so any of the three
     * can be set without the others.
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

    public String getAadhaarChecked() {
        return aadhaarChecked;
    }

    /**
     * Writes aadhaarChecked only. serialNumber keeps whatever setSerialNo last stored, so these
     * two setters never overwrite each other.
     */
    public void setNewSerialNo(String aadhaarChecked) {
        this.aadhaarChecked = aadhaarChecked;
    }
}
