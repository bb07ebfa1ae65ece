/*
 * Exposes one name string through getName; the class declares no setter for it.
 */
package in.gov.telvolix.enterationcard.h;

public class FamilyMember2 {
    private String name;

    public String getName() {
        return name;
    }
}
