/*
 * Holds a pincode, post office name and post office code as strings. Because setCode and
 * setPincode share one field, setPincode("100") followed by setCode("200") makes both getters
 * return "200". poCode stays separate throughout.
 */
package in.gov.telvolix.enterationcard.h;

public class PincodeItem {
    // also set by setCode; also read by getCode
    private String pincode;
    // also set by setName
    private String poName;
    private String poCode;

    public String getPincode() {
        return pincode;
    }

    public String getCode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setCode(String pincode) {
        this.pincode = pincode;
    }

    public void setPoName(String poName) {
        this.poName = poName;
    }

    public void setName(String poName) {
        this.poName = poName;
    }

    public String getPoCode() {
        return poCode;
    }

    public void setPoCode(String poCode) {
        this.poCode = poCode;
    }
}
