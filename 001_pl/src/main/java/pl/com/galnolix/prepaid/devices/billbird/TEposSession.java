package pl.com.galnolix.prepaid.devices.billbird;

import pl.com.galnolix.retail.shopinfo.IShopInfo;

// Logiczna definicja sesji
class TEposSession {
   
   // Identyfikator sesji lokalnej
   final String sessionKey;
   
   // Nazwisko operatora
   final String cashierName;
   
   // Numer POS
   final int posNo;
   
   // Identyfikator terminala agenta
   final String posTID; 
   
   // Informacje o sklepie i jego sieci   
   final IShopInfo shopInfo; 
   
   // Flaga zezwolenia na korzystanie ze strefy testowej
   final boolean testMode;
   
   // Sta³y fragment notki agenta
   final String agentInfoNotice;
         
   // Flaga zezwolenia na korzystanie z notki agenta z konfiguracji
   final boolean useCfgAgentInfoNotice;
   
   // Konstruktor klasy
   TEposSession( String sessionKey
                ,String cashierName
                ,int posNo
                ,String posTID
                ,IShopInfo shopInfo
                ,String agentInfoNotice
                ,boolean useCfgAgentInfoNotice
                ,boolean testMode) {
      // A null key, cashier name or TID throws here, so a session always holds non-null values for
      // these.
      this.sessionKey = new String(sessionKey);
      this.cashierName = new String(cashierName);
      this.posNo = posNo;
      this.posTID = new String(posTID);   
      this.shopInfo = shopInfo;
      this.testMode = testMode;
      // The agent notice is not copied or null-checked, unlike the strings above.
      this.agentInfoNotice = agentInfoNotice;
      this.useCfgAgentInfoNotice = useCfgAgentInfoNotice;
   }
}
