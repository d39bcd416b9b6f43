/*
 * Parses the start-up arguments once, in the constructor, into the config file path, section and
 * database type, and sets the JVM default locale from lang. Named values come from key=value
 * arguments or their defaults, and the path comes from an argument ending in .conf. Resolving the
 * path also deletes mssql.tst from the config directory.
 */
package pl.com.galnolix.dbpos;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class DbParamStart {
	
	private final String cfgname;
	private final String section;
	private final String dbtype;
	
	

	public String getCfgname() {
		return cfgname;
	}

	public String getSection() {
		return section;
	}

	public String getDbtype() {
		return dbtype;
	}

	/**
	 * Parsuje przekazane parametry
	 * @param args dopuszczalne parametry
	 * {sciezka pliku konfiguracyjnego z rozszerzeniem .conf}
	 * section={nazwa sekcji domyslnie ExchangeEngine}
	 * dbtype={typ bazy domyslnie pcmarket}
	 * lang={nazwa jezyka} en - angielski, inaczej polski
	 * @throws Exception
	 */
	public DbParamStart(final String[] args) throws Exception {
		
		cfgname = fileConf(args);
		section =  getParam(args, "section", "ExchangeEngine");
		dbtype = getParam(args, "dbtype", "pcmarket");
        
		// Any value other than en, in any case, or no lang argument at all, gives Polish.
		if(getParam(args, "lang", "pl").equalsIgnoreCase("en"))
			Locale.setDefault(Locale.ENGLISH);
		else
			Locale.setDefault(new Locale("pl"));

		
	}

	/* zwraca sciezke pliku konfiguracyjnego i usuwa plik mssql.tst z jego katalogu */
	private static String fileConf(String[] args) throws IOException  { 

		String name = "";
		final int maxArgument = args.length;
		for (int i = 0; i < maxArgument; i++) {
			if (args[i].toLowerCase().endsWith(".conf")) {
				// The first .conf argument that contains a separator and exists is returned
				// unchanged.
				if(args[i].contains(File.separator)) 
				{
					File fcfg = new File(args[i]);
					if(fcfg.exists())
					{
						try {
							String sPath = fcfg.getParent();
							File fpl= new File(sPath+File.separator+"mssql.tst");
							fpl.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						return args[i];
					}
				}
				// Otherwise the last .conf argument is resolved against user.dir, e.g. shop.conf
				// with /home/app gives /home/app/shop.conf.
				name=args[i];
			}
		}
		
		String ret = System.getProperty("user.dir");
		if(!ret.endsWith(File.separator))
			ret += File.separator;
		String sPath = ret;
		// With no .conf argument, name stays empty and the result is user.dir plus a separator.
		ret += name;
		try {
			File fpl= new File(sPath+"mssql.tst");
			fpl.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
			   
		return ret;
	}
	
	private static String getParam(String[] args, final String PARAM, final String DEFAULT_VALUE) throws Exception {
		String param = DEFAULT_VALUE;
		final int maxArgument = args.length;
		for (int i = 0; i < maxArgument; i++) {
			// Only the argument is lower-cased, so SECTION=Main matches and yields Main. The value
			// starts after the first = and keeps its case.
			if (args[i].toLowerCase().startsWith(PARAM + "=")) {
				return args[i].substring(args[i].indexOf("=") + 1);
			}
		}
		return param;
	}

}
