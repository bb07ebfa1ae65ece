/*
 * Holds a serial number and a name as strings, kept unchanged; getName returns the name.
 */
package in.gov.telvolix.enterationcard.h;

public class BplMemberItem {
    private String serialNo;
    private String name;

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
