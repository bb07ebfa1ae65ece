/*
 * Pairs an item code with a rice description as plain strings; each has a getter and a setter that
 * stores the value unchanged.
 */
package in.gov.telvolix.enterationcard.models;

public class ItemRequest {
    private String itemCode;
    private String riceDescription;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getRiceDescription() {
        return riceDescription;
    }

    public void setRiceDescription(String riceDescription) {
        this.riceDescription = riceDescription;
    }
}
