/*
 * A code and description pair stored as given; the code can be read back, the description only
 * set.
 */
package in.gov.telvolix.enterationcard.models;

public class Profession {
    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
