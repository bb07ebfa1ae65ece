package in.gov.telvolix.enterationcard.h;

public class StateItem {
    // also set by setStateCode; also read by getStateCode
    private String code;
    // set by setDescription, setStateName; read by getStateName
    private String name;

    public String getCode() {
        return code;
    }

    public String getStateCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStateCode(String code) {
        this.code = code;
    }

    public String getStateName() {
        return name;
    }

    public void setDescription(String name) {
        this.name = name;
    }

    public void setStateName(String name) {
        this.name = name;
    }
}
