/*
 * Holds a ward's code and name plus a local body code. Paired setters write one field each:
 * setCode and setWardCode write the code, and setName and setWardName write the name, so the last
 * call wins. getCode and getWardCode return the same value.
 */
package in.gov.telvolix.enterationcard.h;

public class WardItem {
    // also set by setWardCode; also read by getWardCode
    private String code;
    // also set by setWardName
    private String name;
    private String localBodyCode;

    public String getCode() {
        return code;
    }

    public String getWardCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setWardCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWardName(String name) {
        this.name = name;
    }

    public void setLocalBodyCode(String localBodyCode) {
        this.localBodyCode = localBodyCode;
    }
}
