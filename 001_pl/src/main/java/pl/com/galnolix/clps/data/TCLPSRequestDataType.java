/*
 * Implementation of ICLPSRequestDataType with no fields or methods.
 */
package pl.com.galnolix.clps.data;

public class TCLPSRequestDataType implements ICLPSRequestDataType {
}
