/*
 * Contract for a running device as the controller uses it: its configurable description, an
 * integer id set from outside, start and dispose. EDeviceBase is the checked failure for start and
 * for storage.
 */
package pl.com.galnolix.configurable;

public interface IConfigurableDeviceBase
{
	public IConfigurableDevice getConfigurable();
	public void start() throws EDeviceBase;
	public void dispose();
	
	public int getId();
	public void setId( int id);
	
	 public static class EDeviceBase extends Exception
     {
         private static final long serialVersionUID = -7351311376725083420L;

         public EDeviceBase( String message )
         {
             super(message);
         }

         public EDeviceBase( String message, Throwable cause )
         {
             super( message, cause );
         }


     }
}
