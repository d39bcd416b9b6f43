/*
 * Price-checker device contract: the base device operations plus setTools, which supplies the
 * config section, data source, working directory and journal.
 */
package pl.com.galnolix.retail.pricechecker;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.eventlog.IEventJournal;

public interface IPriceChecker extends IConfigurableDeviceBase {
 
  void setTools(ISIngleSectionConfigParams cfgSection, IPriceCheckerDataSource dataSource, String workingDir, IEventJournal logger);

}
