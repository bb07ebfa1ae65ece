/*
 * Holds one family member as strings: an id, name, relation, age, gender, profession, income and
 * NRI value. The constructor sets them all, getters read them, and there are no setters;
 * FamilyMemberAdapter shows every value except the id.
 */
package in.gov.telvolix.enterationcard;

public class FamilyMember {
    private String id;
    private String name;
    private String relation;
    private String age;
    private String gender;
    private String profession;
    private String income;
    private String nri;

    /**
     * All arguments are strings, so swapped values still compile; the order is the id first, then
     * the seven shown values.
     */
    public FamilyMember(String id, String name, String relation, String age, String gender, String profession, String income, String nri) {
        this.id = id;
        this.name = name;
        this.relation = relation;
        this.age = age;
        this.gender = gender;
        this.profession = profession;
        this.income = income;
        this.nri = nri;
    }

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getProfession() {
        return profession;
    }

    public String getIncome() {
        return income;
    }

    public String getNri() {
        return nri;
    }
}
