/*
 * Carries nine independent string fields: status, code, category, reference, remarks, summary,
 * title, detail and notes. Each has a matching getter and setter, so any value written is read
 * back unchanged, and each is null until set.
 */
package in.gov.telvolix.enterationcard.h;

public class FormRecord {
    /**
     * Stored as given; no set of allowed values is checked here, so any status text passes
     * through.
     */
    private String status;
    private String code;
    private String category;
    private String reference;
    private String remarks;
    private String summary;
    private String title;
    private String detail;
    private String notes;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Not linked to code: the two are separate fields, and updating one leaves the other as it
     * was.
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
