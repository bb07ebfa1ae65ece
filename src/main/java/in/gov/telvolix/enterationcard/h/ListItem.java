/*
 * Pairs a code with a name as strings, each stored unchanged by its setter.
 */
package in.gov.telvolix.enterationcard.h;

public class ListItem {
    private String code;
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
}
