package in.gov.telvolix.enterationcard.h;

public class DiseaseEntry {
    // also set by setDiseaseCode; also read by getDiseaseCode
    private String code;
    // also set by setDiseaseName
    private String name;

    public String getCode() {
        return code;
    }

    public String getDiseaseCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDiseaseCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDiseaseName(String name) {
        this.name = name;
    }
}
