/*
 * An empty class; instances carry no state and declare no methods.
 */
package in.gov.telvolix.enterationcard.model;

public class DetailItem {
}
