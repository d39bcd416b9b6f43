package pl.com.galnolix.dbpos;

public class DbposMainEntry {

	/**
	 * 
	 * @param args dopuszczalne parametry
	 * {sciezka pliku konfiguracyjnego z rozszerzeniem .conf}
	 * section={nazwa sekcji domyslnie ExchangeEngine}
	 * dbtype={typ bazy domyslnie pcmarket}
	 * lang={nazwa jezyka} en - angielski, inaczej polski
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		try{
			// With no arguments, startup fails on purpose, since the config file path is required.
			if(args.length == 0) {
				throw new Exception(Messages.getInstance().getString("DbposMainEntry.Brak_wymaganego_param"));
			}
			final DbParamStart dbparams = new DbParamStart(args);
			
			TDbposApp.initialize(dbparams, false, true);
		}catch (Throwable e) {			
			e.printStackTrace();
			System.exit(1);
		}
	}

}
