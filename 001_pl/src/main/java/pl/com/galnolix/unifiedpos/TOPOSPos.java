/*
 * Sets up the OPOS-based point of sale: the constructor picks a native library extension for the
 * running system, loads the cash drawer library from the given directory, and only then creates
 * the TOPOSCashDrawer. The MSR reader is never created, so isMsrReaderEnable returns false and
 * getMsrReader throws. The line display is always reported unavailable.
 */
package pl.com.galnolix.unifiedpos;

import java.io.File;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.msrreader.IMsrReader;

class TOPOSPos implements IUnifiedPos {
  private IUnifiedCashDrawer cashDrawer=null;
  private IMsrReader msrReader=null;
  private String dllPath=null;


  TOPOSPos(String dllPath, ISIngleSectionConfigParams config) throws EUnifiedPosException {
    this.dllPath=new String(dllPath);
    String libExt=null;
    String os=System.getProperty("os.name");
    // Matched by substring of os.name, so "Windows 10" gives .dll and "Linux" gives .so. Any other
    // system, such as "Mac OS X", fails construction.
    if (os.contains("Windows")) {
      libExt=".dll";
    } else {
      if (os.contains("Linux")) {
        libExt=".so";
      } else {
        throw new EUnifiedPosException("Niezdefiniowana nazwa biblioteki dla systemu: "+os);
      }
    }
    
    // Ensures a separator comes before the file name, so on Windows "C:\opos" becomes
    // "C:\opos\UnifiedCashDrawer.dll".
    if (!(this.dllPath.endsWith(File.separator))) this.dllPath+=File.separator;
    String cashDrawerLib=this.dllPath+"UnifiedCashDrawer"+libExt;
    
    String msrReaderLib=this.dllPath+"UnifiedMsrReader"+libExt;
    
    try {
      System.load(cashDrawerLib);
    } catch (Exception e) {
      throw new EUnifiedPosException("Błąd podczas ładowania biblioteki "+cashDrawerLib, e);
    } catch (Throwable e) {
      throw new EUnifiedPosException("Błąd podczas ładowania biblioteki "+cashDrawerLib, e);
    }
    
    cashDrawer=new TOPOSCashDrawer(config);
  }


  @Override
  public boolean isCashDrawerEnable() {
    return cashDrawer!=null;
  }

  @Override
  public IUnifiedCashDrawer getCashDrawer() throws EUnifiedPosException {
    if (cashDrawer==null) throw new EUnifiedPosException("Szuflada niedostępna lub niezainicjowana");
    return cashDrawer;
  }
  
  
  @Override
  public boolean isMsrReaderEnable() {
    return msrReader!=null;
  }

  
  @Override
  public IMsrReader getMsrReader() throws EUnifiedPosException {
    if (msrReader==null) throw new EUnifiedPosException("Czytnik MSR niedostępny");
    return msrReader;
  }
  
  
  @Override
  public boolean isLineDisplayEnable() {
    return false;
  }

  
  @Override
  public ICustomerDisplay getLineDisplay() throws EUnifiedPosException {
    throw new EUnifiedPosException("Wyświetlacz klienta niedostępny");
  }
  
}
