package in.gov.telvolix.enterationcard.h;

public class VillageItem {
    // also set by setVillageCode; also read by getVillageCode
    private String code;
    // also set by setVillageName; read by getVillageName
    private String name;

    public String getCode() {
        return code;
    }

    public String getVillageCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVillageCode(String code) {
        this.code = code;
    }

    public String getVillageName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVillageName(String name) {
        this.name = name;
    }
}
