/*
 * Named item that is configured through a given IConfigEditor.
 */
package pl.com.galnolix.configurable;

public interface IConfigurable
{
    String getName();

    boolean configure(IConfigEditor editor) throws Exception;

}
