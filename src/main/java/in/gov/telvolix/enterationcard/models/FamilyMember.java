/*
 * Holds one family member's details as sixteen strings, each with a getter and a setter that store
 * and return it unchanged. Every value stays text, including the serial number, the monthly income
 * and the fields about tax, disability, autism, widowhood, dependence, disease and being
 * bed-ridden. Nothing here parses, validates or links the fields. So any rule tying one field to
 * another, such as a disease name to the disease field or a widow code to the widow field, is left
 * to the code that fills and reads the object.
 */
package in.gov.telvolix.enterationcard.models;

public class FamilyMember {
    /**
     * Kept as text, so comparing serial numbers as strings puts "10" before "2"; parse them before
     * ordering members.
     */
    private String serialNo;
    private String nameMal;
    private String professionName;
    private String incomeTaxpayee;
    /**
     * A String, so the reader must parse it; an empty or non-numeric value is stored without
     * complaint.
     */
    private String monthIncome;
    private String apna;
    private String physMentalDisorder;
    private String autism;
    private String widow;
    /**
     * Set independently of widow; nothing here keeps the two consistent, so a code can be present
     * while widow is empty, or the reverse.
     */
    private String widowCode;
    private String dependent;
    private String selfgovBodyName;
    private String asrayaSlno;
    private String deadlyDisease;
    /**
     * Independent of deadlyDisease; setting either one leaves the other untouched.
     */
    private String diseaseName;
    private String bedRidden;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getNameMal() {
        return nameMal;
    }

    public void setNameMal(String nameMal) {
        this.nameMal = nameMal;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public String getIncomeTaxpayee() {
        return incomeTaxpayee;
    }

    public void setIncomeTaxpayee(String incomeTaxpayee) {
        this.incomeTaxpayee = incomeTaxpayee;
    }

    public String getMonthIncome() {
        return monthIncome;
    }

    public void setMonthIncome(String monthIncome) {
        this.monthIncome = monthIncome;
    }

    public String getApna() {
        return apna;
    }

    public void setApna(String apna) {
        this.apna = apna;
    }

    public String getPhysMentalDisorder() {
        return physMentalDisorder;
    }

    public void setPhysMentalDisorder(String physMentalDisorder) {
        this.physMentalDisorder = physMentalDisorder;
    }

    public String getAutism() {
        return autism;
    }

    public void setAutism(String autism) {
        this.autism = autism;
    }

    public String getWidow() {
        return widow;
    }

    public void setWidow(String widow) {
        this.widow = widow;
    }

    public String getWidowCode() {
        return widowCode;
    }

    public void setWidowCode(String widowCode) {
        this.widowCode = widowCode;
    }

    public String getDependent() {
        return dependent;
    }

    public void setDependent(String dependent) {
        this.dependent = dependent;
    }

    public String getSelfgovBodyName() {
        return selfgovBodyName;
    }

    public void setSelfgovBodyName(String selfgovBodyName) {
        this.selfgovBodyName = selfgovBodyName;
    }

    public String getAsrayaSlno() {
        return asrayaSlno;
    }

    public void setAsrayaSlno(String asrayaSlno) {
        this.asrayaSlno = asrayaSlno;
    }

    public String getDeadlyDisease() {
        return deadlyDisease;
    }

    public void setDeadlyDisease(String deadlyDisease) {
        this.deadlyDisease = deadlyDisease;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public String getBedRidden() {
        return bedRidden;
    }

    public void setBedRidden(String bedRidden) {
        this.bedRidden = bedRidden;
    }
}
