/*
 * Pairs a widow code with its category name. Both fields have a plain getter and setter, and null
 * or empty strings are kept unchanged.
 */
package in.gov.telvolix.enterationcard.models;

public class WidowCategory {
    private String widowCode;
    private String widowCategory;

    public String getWidowCode() {
        return widowCode;
    }

    public void setWidowCode(String widowCode) {
        this.widowCode = widowCode;
    }

    public String getWidowCategory() {
        return widowCategory;
    }

    public void setWidowCategory(String widowCategory) {
        this.widowCategory = widowCategory;
    }
}
