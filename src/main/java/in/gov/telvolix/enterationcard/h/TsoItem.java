package in.gov.telvolix.enterationcard.h;

public class TsoItem {
    // also set by setTsoCode, setArdCode; also read by getTsoCode
    private String code;
    // also set by setTsoName, setArdNo, setValue; read by getArdNo, getValue
    private String name;

    public String getCode() {
        return code;
    }

    public String getTsoCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTsoCode(String code) {
        this.code = code;
    }

    public void setArdCode(String code) {
        this.code = code;
    }

    public String getArdNo() {
        return name;
    }

    public String getValue() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTsoName(String name) {
        this.name = name;
    }

    public void setArdNo(String name) {
        this.name = name;
    }

    public void setValue(String name) {
        this.name = name;
    }
}
