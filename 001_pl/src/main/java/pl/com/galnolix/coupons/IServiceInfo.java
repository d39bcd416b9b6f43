/*
 * Name, description and disposal hook shared by every service a container holds.
 */
package pl.com.galnolix.coupons;

public interface IServiceInfo {
    public String getName();
    public String getDescription();
    public void dispose();
}
