/*
 * Holds a profession code and name. Two setters and two getters alias the code, and three setters
 * alias the name, so the last call to any setter in a group decides the stored value.
 */
package in.gov.telvolix.enterationcard.h;

public class ProfessionEntry {
    // also set by setProfessionCode; also read by getProfessionCode
    private String code;
    // also set by setDesc, setProfessionDesc
    private String name;

    public String getCode() {
        return code;
    }

    public String getProfessionCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setProfessionCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String name) {
        this.name = name;
    }

    public void setProfessionDesc(String name) {
        this.name = name;
    }
}
