/*
 * Holds a code and a name; setName and setDesc both write the name, so the later call overwrites
 * the earlier.
 */
package in.gov.telvolix.enterationcard.h;

public class TalukItem {
    private String code;
    // also set by setDesc
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String name) {
        this.name = name;
    }
}
