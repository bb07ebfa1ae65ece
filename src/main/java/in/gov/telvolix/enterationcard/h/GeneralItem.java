/*
 * Declares an empty class with no fields or methods of its own.
 */
package in.gov.telvolix.enterationcard.h;

public class GeneralItem {
}
