package in.gov.telvolix.enterationcard.model;

public class LocalBodyItem {
    // also set by setLocalBodyCode; also read by getLocalBodyCode
    private String code;
    // also set by setLocalBodyName
    private String name;

    public String getCode() {
        return code;
    }

    public String getLocalBodyCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLocalBodyCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocalBodyName(String name) {
        this.name = name;
    }
}
