/*
 * Edits an array of parameter definitions and reports a boolean outcome.
 */
package pl.com.galnolix.configurable;

public interface IConfigEditor
{
    boolean editConfig(ISingleParamDef[] params);


}
