/*
 * Declares a class with no members that implements no interface.
 */
package pl.com.galnolix.clps.data;

public class TCLPSDiscountsResponseDataType {

}
