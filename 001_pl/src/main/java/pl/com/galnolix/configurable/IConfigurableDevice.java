package pl.com.galnolix.configurable;

/**
 * Describes a device by its names and the list of parameters it registers.
 */
public interface IConfigurableDevice
{

    /**
     * Podaje opis (czytelną dla człowieka nazwę) urządzenia konfigurowalnego
     * @return opis (czytelna dla człowieka nazwa urządzenia)
     */
    public String getCfgDeviceDescription();

    /**
     * Podaje nazwę urządzenia konfigurowalnego
     * @return nazwa urządzenia
     */
    public String getCfgDeviceName();

    /**
     * Podaje unikalną nazwę urządzenia konfigurowalnego
     * @return unikalna nazwa urządzenia konfigurowalnego
     */
    public String getCfgDeviceUniqueName();

    /**
     * Metoda zwraca parametry rejestrowane przez urządzenie konfigurowalne
     * @return parametry
     */
    public ISingleParamDef[] getCfgParams();

    /**
     * Metoda zapisuje nowe/modyfikowane parametru
     * @param param parametry
     */
	public void updateParam(ISingleParamDef param);
	
	/**
	 * Nazwa klasy urządzenia
	 * @return nazwa klasy
	 */
	public String getCfgClassName();
}
