/*
 * Plain holder of a bank's code and name, both strings stored and returned exactly as set, with no
 * validation.
 */
package in.gov.telvolix.enterationcard.h;

public class BankItem {
    private String bankCode;
    private String bankName;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
