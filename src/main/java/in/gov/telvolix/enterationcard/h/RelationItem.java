/*
 * Holds a relation code and name. setCode and setRelationCode share the code field, while setName,
 * setRelationName and setDescription share the name field, so the most recent call in each group
 * sets the value.
 */
package in.gov.telvolix.enterationcard.h;

public class RelationItem {
    // also set by setRelationCode; also read by getRelationCode
    private String code;
    // also set by setRelationName, setDescription
    private String name;

    public String getCode() {
        return code;
    }

    public String getRelationCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRelationCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelationName(String name) {
        this.name = name;
    }

    public void setDescription(String name) {
        this.name = name;
    }
}
