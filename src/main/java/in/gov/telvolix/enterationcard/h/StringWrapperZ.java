/*
 * A value and name pair stored as given; only the value can be read back.
 */
package in.gov.telvolix.enterationcard.h;

public class StringWrapperZ {
    private String value;
    private String name;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }
}
