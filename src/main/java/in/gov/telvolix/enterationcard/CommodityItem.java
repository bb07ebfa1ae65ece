/*
 * Holds one entitled commodity's quantity, code and description as strings, set once in the
 * constructor; CommodityListAdapter2 shows the description and quantity.
 */
package in.gov.telvolix.enterationcard;

public class CommodityItem {
    private String quantity;
    private String code;
    private String description;

    public CommodityItem(String quantity, String code, String description) {
        this.quantity = quantity;
        this.code = code;
        this.description = description;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getDescription() {
        return description;
    }
}
