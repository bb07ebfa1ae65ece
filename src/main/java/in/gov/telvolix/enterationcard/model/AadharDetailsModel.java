/*
 * Holds three strings, a UID number, a separately entered UID number and an nri value, each of
 * which can only be set.
 */
package in.gov.telvolix.enterationcard.model;

public class AadharDetailsModel {
    private String uidNo;
    private String uidNoEntry;
    private String nri;

    public void setUidNo(String uidNo) {
        this.uidNo = uidNo;
    }

    public void setUidNoEntry(String uidNoEntry) {
        this.uidNoEntry = uidNoEntry;
    }

    public void setNri(String nri) {
        this.nri = nri;
    }
}
