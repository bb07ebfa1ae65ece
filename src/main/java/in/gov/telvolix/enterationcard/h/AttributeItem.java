/*
 * Holds a code, a name and a ward name as strings; code and name each have two setters.
 */
package in.gov.telvolix.enterationcard.h;

public class AttributeItem {
    // also set by setParameterCode; also read by getParameterCode
    private String code;
    // also set by setParameterName
    private String name;
    private String wardName;

    public String getCode() {
        return code;
    }

    public String getParameterCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Alias of setCode: both write the same field, so the last call of either wins, and getCode
     * and getParameterCode both return it.
     */
    public void setParameterCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParameterName(String name) {
        this.name = name;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }
}
