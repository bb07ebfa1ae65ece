/*
 * Plain holder of a serial number and a name, both strings returned exactly as set, with no
 * checks, so either may be null.
 */
package in.gov.telvolix.enterationcard.h;

public class ApplicationItem3 {
    private String serialNo;
    private String name;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
