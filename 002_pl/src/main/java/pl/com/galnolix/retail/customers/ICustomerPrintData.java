package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Print-ready customer fields; each getter pads or truncates to the width in its documentation,
 * from 10 to 60 characters.
 */
public interface ICustomerPrintData {

    /**
     * Pobiera nazwę kupca przeformatowaną do wyświetlenia na wydruku      
     * (len = 40)
     * @return nazwa kupca
     */
    public String getDrukNazwa();

    /**
     * Pobiera nazwę skróconą kupca przeformatowaną do wyświetlenia na wydruku    
     * (len = 40)    
     * @return nazwa skrócona kupca
     */
    public String getDrukNazwaSkrocona();
    
    /**
     * Pobiera NIP kupca przeformatowany do wyświetlenia na wydruku   
     * (len = 40)    
     * @return NIP
     */
    public String getDrukNip();
    
    /**
     * Pobiera ulicę kupca przeformatowaną do wyświetlenia na wydruku    
     * (len = 40)        
     * @return adres
     */
    public String getDrukUlica();

    /**
     * Pobiera kod pocztowy kupca przeformatowaną do wyświetlenia na wydruku  
     * (len = 40)      
     * @return kod pocztowy
     */
    public String getDrukKod();

    /**
     * Pobiera miasto kupca przeformatowane do wyświetlenia na wydruku   
     * (len = 40)      
     * @return miasto
     */
    public String getDrukMiasto();
    
    /**
     * Pobiera pełny adres kupca przeformatowany do wyświetlenia na wydruku   
     * (len = 40)  
     * @return adres
     */
    public String getDrukAdres();
    
    /**
     * Pobiera nazwę banku JST przeformatowaną do wyświetlenia na wydruku 
     * (len = 40)    
     * @return nazwa banku
     */
    public String getDrukBank();
    
    /**
     * Pobiera numrer konta JST przeformatowany do wyświetlenia na wydruku  
     * (len = 40)      
     * @return numrer konta
     */
    public String getDrukKonto();
    
    /**
     * Pobiera numrer domu przeformatowane do wyświetlenia na wydruku 
     * (len = 10)     
     * @return numer domu
     */
    public String getDrukNrDomu();

    /**
     * Pobiera numrer lokalu przeformatowane do wyświetlenia na wydruku  
     * (len = 10)      
     * @return numer lokalu
     */
    public String getDrukNrLokalu();
    
    /**
     * Pobiera nazwę wojewóztwa przeformatowaną do wyświetlenia na wydruku 
     * (len = 30) 
     * @return nazwa wojewóztwa
     */
    public String getDrukWojewodztwo();

    /**
     * Pobiera nazwę powiatu przeformatowaną do wyświetlenia na wydruku  
     * (len = 30)      
     * @return nazwa powiatu
     */
    public String getDrukPowiat();
    
    /**
     * Pobiera nazwę gminy przeformatowaną do wyświetlenia na wydruku  
     * (len = 30)      
     * @return nazwa gminy
     */
    public String getDrukGmina();
    
    /**
     * Pobiera nazwę placówki pocztowej przeformatowaną do wyświetlenia na wydruku 
     * (len = 30) 
     * @return nazwa placówki pocztowej
     */
    public String getDrukPoczta();
    
    /**
     * Pobiera nazwę kraju przeformatowaną do wyświetlenia na wydruku  
     * (len = 30)      
     * @return nazwa kraju kupca
     */
    public String getDrukKrajNazwa();

    /**
    * Pobiera kod kraju przeformatowany do wyświetlenia na wydruku 
    * (len = 30) 
    * @return kod kraju kupca
    */
    public String getDrukKrajKod();
    
    /**
     * Pobiera pełny adres - ulica i dom lokal
     * (len = 60)      
     * @return pełny adres ulica+dom+lokal
     */
    public String getUlicaDomLokal();
    
    /**
     * Pobiera dane miasto+poczta
     * (len = 60)      
     * @return miasto+poczta
     */
    public String getMiastoPoczta();
    
    /**
     * Pobiera przedrostek informacji o przelewie 
     * (len = 40)      
     * @return przedrostek informacji o przelewie
     */
    public String getDrukPrzelew1();
    
    /**
     * Pobiera przedrostek informacji o przelewie 
     * (len = 20)      
     * @return przedrostek informacji o przelewie
     */
    public String getDrukPrzelew2();
    
    /**
     * Generuje LDV kupca
     * @return LDV
     */
    public UdrStruct asUdr();
    
}
