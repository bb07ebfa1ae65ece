package in.gov.telvolix.enterationcard.models;

public class MemberEntry {
    // also set by setRiceCode; also read by getRiceCode
    private String serialNo;
    // also set by setRiceDescription; read by getRiceDescription
    private String name;

    public String getSerialNo() {
        return serialNo;
    }

    public String getRiceCode() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setRiceCode(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getRiceDescription() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRiceDescription(String name) {
        this.name = name;
    }
}
