/*
 * Holds three string values for one item (commodity code, item description and quantity entitled).
 * Each setter stores its value unchanged, each getter returns it, and each stays null until its
 * setter is called.
 */
package in.gov.telvolix.enterationcard.h;

public class CardCostItem {
    // set by setRcFull
    private String commodityCode;
    // set by setCardType
    private String itemDescription;
    // set by setCostData
    private String quantityEntitled;

    public String getCommodityCode() {
        return commodityCode;
    }

    public void setRcFull(String commodityCode) {
        this.commodityCode = commodityCode;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setCardType(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getQuantityEntitled() {
        return quantityEntitled;
    }

    /**
     * Quantity is kept as text, so a value such as "5" must be parsed by the caller before any
     * arithmetic.
     */
    public void setCostData(String quantityEntitled) {
        this.quantityEntitled = quantityEntitled;
    }
}
