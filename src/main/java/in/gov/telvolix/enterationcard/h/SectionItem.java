package in.gov.telvolix.enterationcard.h;

public class SectionItem {
    // also set by setSectionCode; also read by getSectionCode
    private String code;
    // also set by setSectionName
    private String name;

    public String getCode() {
        return code;
    }

    public String getSectionCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSectionCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSectionName(String name) {
        this.name = name;
    }
}
