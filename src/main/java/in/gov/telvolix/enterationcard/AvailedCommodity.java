/*
 * Plain holder for one availed-commodity record, storing quantity, commodity name, month and year
 * as strings, each with a getter and a setter. setIgnored discards its argument and changes no
 * field.
 */
package in.gov.telvolix.enterationcard;

public class AvailedCommodity {
    private String Quantity,Commodity,Month,Year;

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String quantity) {
        Quantity = quantity;
    }

    public String getCommodity() {
        return Commodity;
    }

    public void setCommodity(String commodity) {
        Commodity = commodity;
    }

    public String getMonth() {
        return Month;
    }

    public void setIgnored(String ignored) {
        //this is ignored
}

    public String getYear() {
        return Year;
    }

    public void setMonth(String month) {
        Month = month;
    }

    public void setYear(String year) {
        Year = year;
    }
}
