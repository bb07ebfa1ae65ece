package in.gov.telvolix.enterationcard.model;

public class LocalBodyEntry {
    // also set by setLocalbodyCode; also read by getLocalbodyCode
    private String code;
    // also set by setLocalbodyName
    private String name;

    public String getCode() {
        return code;
    }

    public String getLocalbodyCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLocalbodyCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocalbodyName(String name) {
        this.name = name;
    }
}
