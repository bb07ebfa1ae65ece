package in.gov.telvolix.enterationcard.h;

public class GasAgencyItem {
    // also set by setGasAgencyCode; also read by getGasAgencyCode
    private String code;
    // also set by setDistributorName
    private String name;

    public String getCode() {
        return code;
    }

    public String getGasAgencyCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGasAgencyCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDistributorName(String name) {
        this.name = name;
    }
}
