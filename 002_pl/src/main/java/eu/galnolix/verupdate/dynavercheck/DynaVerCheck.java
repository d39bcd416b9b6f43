/*
 * Reads an application version from a jar, either a local file or an HTTP location, by opening it
 * through a jar: URL and parsing the ApplicationVersion attribute of its manifest. getPcPosVersion
 * and getSerwerWymianyVersion both send their named constants to the five-argument getAnyVersion,
 * which does all the work and gives back four ints or null. A child-first class loader for classes
 * under pl.com.galnolix and a command-line entry point for quick checks are also included.
 */
package eu.galnolix.verupdate.dynavercheck;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;

public class DynaVerCheck
{
    private static URLClassLoader getURLClassLoader(URL url)
    {
	return new TLocClassLoader(new URL[] { url });
    }

    final static String entryClassExt = ".class";

    // PcPos7
    final static String versionClassPattern = "pl.com.galnolix.pcpos7.application.main.PcPos7MainEntry";
    final static String versionClassEntryName = "pl/com/insoft/pcpos7/application/main/PcPos7MainEntry"
	    + entryClassExt;
    final static String versionFunctionPattern = "getApplicationVersionAsIntTab";
    // Serwer Wymiany
    final static String KK20versionClassPattern = "pl.com.galnolix.central.application.CentralApplicationInfo";
    final static String KK20versionClassEntryName = "pl/com/galnolix/central/application/CentralApplicationInfo"
	    + entryClassExt;
    final static String KK20versionFunctionPattern = "getApplicationVersionAsIntTab";

    public static int[] getSerwerWymianyVersion(String protocol,
	    String urlString) throws DynaVerCheckException
    {
	return getAnyVersion(protocol, urlString, KK20versionFunctionPattern, KK20versionClassEntryName, KK20versionClassPattern);
    }
    
    public static int[] getPcPosVersion(String protocol, String urlString)
	    throws DynaVerCheckException
    {
	return getAnyVersion(protocol, urlString, versionFunctionPattern, versionClassEntryName, versionClassPattern);
    }
    
    public static int[] getAnyVersion(String protocol,
	    String urlString) throws DynaVerCheckException
    {
	return getAnyVersion(protocol, urlString, "", "", "");
    }

    public static int[] getAnyVersion(String protocol, String urlString, String versionFunctionPattern, String versionClassEntryName, String versionClassPattern) throws DynaVerCheckException
    {
	URL url = null;
	if (protocol.compareTo("file") == 0)
	{
	    String p = "file:";
	    if (!urlString.startsWith(p))
		urlString = p + urlString;
	    try
	    {
		URL jarUrl = new URL(urlString);
		// Wraps the archive URL in jar: syntax, for example file:/opt/app.jar becomes
		// jar:file:/opt/app.jar!/, so openConnection returns a JarURLConnection.
		url = new URL(jarUrl, "jar:" + jarUrl + "!/");
	    } catch (MalformedURLException e)
	    {
		throw new DynaVerCheckException(
			"Niewłaściwa specyfikacja url: " + urlString, e);
	    }
	} else if (protocol.compareTo("http") == 0)
	{
	    String p = "http://";
	    if (!urlString.startsWith(p))
		urlString = p + urlString;
	    try
	    {
		URL jarUrl = new URL(urlString);
		url = new URL(jarUrl, "jar:" + jarUrl + "!/");
	    } catch (MalformedURLException e)
	    {
		throw new DynaVerCheckException(
			"Niewłaściwa specyfikacja url: " + urlString, e);
	    }
	} else
	{
	    throw new DynaVerCheckException(
		    "Nieznany protokol dostepu do pliku update: " + protocol);
	}

	JarURLConnection jarConnection = null;
	try
	{
	    jarConnection = (JarURLConnection) url.openConnection();
	    // Caching is turned off so a jar that has been replaced at the same location is read again
	    // instead of being served from a cached copy.
	    jarConnection.setDefaultUseCaches(false);
	    jarConnection.setUseCaches(false);
	    Attributes mainAttributes = jarConnection.getMainAttributes();
	    if (mainAttributes != null
		    && mainAttributes.getValue("ApplicationVersion") != null)
	    {
		Object val = mainAttributes.getValue("ApplicationVersion");
		String sval = (String) val;
		String[] splitTab = sval.split("[.]");
		if (splitTab.length == 4)
		{
		    int[] versionTab = new int[4];
		    try
		    {
			for (int i = 0; i < splitTab.length; i++)
			{
			    versionTab[i] = Integer.parseInt(splitTab[i]);
			}
		    } catch (Throwable t)
		    {
			throw new DynaVerCheckException(
				"Błąd podczas analizy pliku jar", t);
		    }
		    return versionTab;
		}
	    }
	    return null;
	} catch (IOException e)
	{
	    throw new DynaVerCheckException(
		    "Błąd podczas ustanawiania połączenia ze wskazanym url: "
			    + urlString, e);
	} finally
	{
	    try
	    {
		if (jarConnection != null)
		{
		    // Closes the JarFile opened for the manifest read. An IOException here is only
		    // printed, so it never replaces the method's result or exception.
		    jarConnection.getJarFile().close();
		}
	    } catch (IOException e)
	    {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Child-first loader: names under pl.com.galnolix are defined from the given URLs, while all
     * other classes are delegated to the parent as usual.
     */
    private static class TLocClassLoader extends URLClassLoader
    {
	public TLocClassLoader(URL[] urls)
	{
	    super(urls);
	}

	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve)
		throws ClassNotFoundException
	{

	    Class<?> c = null;
	    if (name.startsWith("pl.com.galnolix"))
	    {
		c = findClass(name);
		if (resolve)
		{
		    resolveClass(c);
		}
	    } else
	    {
		c = super.loadClass(name, resolve);
	    }
	    return c;
	}

    }

    /**
     * Expects a protocol ("file" or "http") and a path, and prints the four version parts on
     * separate lines using the getPcPosVersion constants.
     */
    public static void main(String[] args) throws DynaVerCheckException
    {
	if (args.length != 2)
	    throw new DynaVerCheckException(
		    "Użycie: DynaVerCheck <protocol> <path>");
	int[] version = DynaVerCheck.getPcPosVersion(args[0], args[1]);
	if (version == null)
	    System.out
		    .println("Brak informacji o wersji we wskazanym pliku");
	else
	{
	    System.out.println(version[0]);
	    System.out.println(version[1]);
	    System.out.println(version[2]);
	    System.out.println(version[3]);
	}
    }

}
