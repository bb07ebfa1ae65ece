/*
 * Carries one certificate record as three separate strings: code, name and parameter code. Each
 * setter stores its argument exactly as given, null included, and the matching getter returns it.
 */
package in.gov.telvolix.enterationcard.h;

public class CertificateEntry {
    private String certificateCode;
    private String certificateName;
    private String parameterCode;

    public String getCertificateCode() {
        return certificateCode;
    }

    public void setCertificateCode(String certificateCode) {
        this.certificateCode = certificateCode;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public String getParameterCode() {
        return parameterCode;
    }

    /**
     * The parameter code is kept apart from the certificate code, so setting one leaves the other
     * untouched.
     */
    public void setParameterCode(String parameterCode) {
        this.parameterCode = parameterCode;
    }
}
