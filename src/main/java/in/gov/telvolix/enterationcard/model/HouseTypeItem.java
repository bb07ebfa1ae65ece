package in.gov.telvolix.enterationcard.model;

public class HouseTypeItem {
    // also set by setHouseCode; also read by getHouseCode
    private String code;
    // also set by setHouseName
    private String name;

    public String getCode() {
        return code;
    }

    public String getHouseCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHouseCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHouseName(String name) {
        this.name = name;
    }
}
