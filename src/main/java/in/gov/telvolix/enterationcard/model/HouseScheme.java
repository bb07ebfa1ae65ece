/*
 * Holds an id and an ardNo. The id can only be set, while the ardNo can also be read back.
 */
package in.gov.telvolix.enterationcard.model;

public class HouseScheme {
    private String id;
    private String ardNo;

    public void setId(String id) {
        this.id = id;
    }

    public String getArdNo() {
        return ardNo;
    }

    public void setArdNo(String ardNo) {
        this.ardNo = ardNo;
    }
}
