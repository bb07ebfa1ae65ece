/*
 * A code and category pair. The category is written by setWidowCategory but read back through
 * getWidowType, so the two names refer to one field.
 */
package in.gov.telvolix.enterationcard.h;

public class WidowTypeEntry {
    private String widowCode;
    // read by getWidowType
    private String widowCategory;

    public String getWidowCode() {
        return widowCode;
    }

    public void setWidowCode(String widowCode) {
        this.widowCode = widowCode;
    }

    public String getWidowType() {
        return widowCategory;
    }

    public void setWidowCategory(String widowCategory) {
        this.widowCategory = widowCategory;
    }
}
