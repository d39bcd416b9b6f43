/*
 * Callback interface that is handed an array of long ids on each change.
 */
package pl.com.galnolix.retail.databuffer;

public interface IBufferDataChangeListener 
{
   public void	notifyChange(long[] ids);
}
