/*
 * An empty class with no fields and no methods of its own.
 */
package in.gov.telvolix.enterationcard.model;

public class ApplicationItem {
}
