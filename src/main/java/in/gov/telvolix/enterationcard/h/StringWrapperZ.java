package in.gov.telvolix.enterationcard.h;

public class StringWrapperZ {
    private String value;
    // set by observe
    private String name;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void observe(String name) {
        this.name = name;
    }
}
