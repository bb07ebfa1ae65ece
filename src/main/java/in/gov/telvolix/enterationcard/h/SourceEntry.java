package in.gov.telvolix.enterationcard.h;

public class SourceEntry {
    // also set by setReasonCode; also read by getReasonCode
    private String code;
    // also set by setReasonDesc; read by getReasonDesc
    private String name;

    public String getCode() {
        return code;
    }

    public String getReasonCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReasonCode(String code) {
        this.code = code;
    }

    public String getReasonDesc() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReasonDesc(String name) {
        this.name = name;
    }
}
