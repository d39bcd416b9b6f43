/*
 * Marker interface for request data; it declares no methods.
 */
package pl.com.galnolix.clps.data;

public interface ICLPSRequestData {
}
