/*
 * Plain holder of three strings, member id, certificate code and certificate type, stored and
 * returned unchanged with no checks, so any may be null.
 */
package in.gov.telvolix.enterationcard.h;

public class AddedCertificate {
    private String memberId;
    private String certificateCode;
    // set by setCertificateName
    private String certificateType;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getCertificateCode() {
        return certificateCode;
    }

    public void setCertificateCode(String certificateCode) {
        this.certificateCode = certificateCode;
    }

    public String getCertificateType() {
        return certificateType;
    }

    /**
     * Only writer of certificateType; getCertificateType reads back what is passed here.
     */
    public void setCertificateName(String certificateType) {
        this.certificateType = certificateType;
    }
}
