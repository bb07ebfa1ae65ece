/*
 * Holds a reason code and description, exposing the code under two getter and two setter names and
 * the description under three getters and six setters. All aliases share the same two fields, so
 * the last write wins: setName("A") followed by setReasonDesc("B") leaves getDesc, getReasonDesc
 * and getReasonDescription all returning "B".
 */
package in.gov.telvolix.enterationcard.h;

public class ReasonItem {
    // also set by setReasonCode; also read by getReasonCode
    private String code;
    // also set by setName, setDesc, setReasonDesc, setReasonDescription, setReasonName; read by getDesc, getReasonDesc, getReasonDescription
    private String description;

    public String getCode() {
        return code;
    }

    public String getReasonCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReasonCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return description;
    }

    public String getReasonDesc() {
        return description;
    }

    public String getReasonDescription() {
        return description;
    }

    public void setName(String description) {
        this.description = description;
    }

    /**
     * Writes the same description field as the other five description setters.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDesc(String description) {
        this.description = description;
    }

    public void setReasonDesc(String description) {
        this.description = description;
    }

    public void setReasonDescription(String description) {
        this.description = description;
    }

    public void setReasonName(String description) {
        this.description = description;
    }
}
