package pl.com.galnolix.petrol.common;

/**
 * Dystrybutor paliwa udostępniany używającym statycznych aplikacji
 * petrol-client
 * 
 *
 */
public interface IDispenser {

	/**
	 * A dispenser is either GAS or LIQUID; TDispenser reads any UDR value other than GAS as
	 * LIQUID.
	 */
	enum DispenserType { GAS, LIQUID };
	
	int getNumber();
	DispenserType getDispenserType();
	/**
	 * Number of sales the dispenser can hold at once. IDispenserSalesQueue returns up to this many
	 * sale states.
	 */
	int getQueueSize();
	/**
	 * Hoses in the order the implementation keeps them; TDispenser returns them by ascending hose
	 * number.
	 */
	IDispenser.IDispenserHose[] getAllHoses();
	
    /**
     * Interfejs służący do pobrania podstawowych danych o wężach na dystrybutorze
     */
    public interface IDispenserHose{
        /**
         * Metoda zwraca numer węża dystrybutora
         * @return numer węża dystrybutora
         */
        public int getHoseNumber();

        /**
         * Metoda zwraca numer dystrybutora, na którym jest wąż
         */
        public int getDispenserNumber();

        /**
         * Metoda zwraca numer zbiornika z którytego ciągniety jest wąż
         */
        public int getTankNumber();

        /**
         * Metoda zwraca kod węża
         */
        public String getHoseCode();

        /**
         * Metoda zwraca kod zbiornika
         */
        public String getFuelTankCode();
    }
}
