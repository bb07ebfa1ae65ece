/*
 * Holds a district code and name as plain strings. getDistrictCode returns the code last set, or
 * null if none has been set.
 */
package in.gov.telvolix.enterationcard.h;

public class DistrictItem {
    private String districtCode;
    private String districtName;

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
