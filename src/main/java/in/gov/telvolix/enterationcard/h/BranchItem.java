/*
 * Plain holder of a branch's code, name and IFSC code, each a string stored and returned
 * unchanged.
 */
package in.gov.telvolix.enterationcard.h;

public class BranchItem {
    private String branchCode;
    private String branchName;
    private String ifscCode;

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    /**
     * No check of length or format: any string, null or empty included, is kept.
     */
    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }
}
