/*
 * Holds a code and a name. setCode and setValue write the same field, so whichever is called last
 * wins, and getValue returns that code rather than the name.
 */
package in.gov.telvolix.enterationcard.h;

public class StringWrapperX {
    // also set by setValue; also read by getValue
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setValue(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
