/*
 * Reads a version number out of an application jar without putting that jar on the program's class
 * path. getAnyVersion turns a file or http location into a jar: URL and opens the jar. It checks
 * that the expected class entry is there, loads that class through a fresh child-first loader and
 * returns the int[] from its static no-argument method. getPcPosVersion and
 * getSerwerWymianyVersion only choose which class and method to look for, and main prints the
 * PcPos version of one jar.
 */
package eu.galnolix.verupdate.dynavercheck;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import sun.net.www.protocol.jar.JarURLConnection;

public class DynaVerCheck {
	
	static final String entryClassExt = ".class";

	static final String versionClassPattern = "pl.com.galnolix.pcpos7.application.main.PcPos7MainEntry";
	/**
	 * Jar entry name of the class: every '.' becomes '/' and ".class" is appended, e.g.
	 * "...main.PcPos7MainEntry" gives ".../main/PcPos7MainEntry.class".
	 */
	static final String versionClassEntryName = versionClassPattern.replace('.', '/')+entryClassExt;
	static final String versionFunctionPattern = "getApplicationVersionAsIntTab";

	static final String KK20versionClassPattern = "pl.com.galnolix.central.application.CentralApplicationInfo";
	static final String KK20versionClassEntryName = KK20versionClassPattern.replace('.', '/')+entryClassExt;
	static final String KK20versionFunctionPattern = "getApplicationVersionAsIntTab";
	
	/**
	 * Defines classes under pl.com.galnolix from its own URLs without asking the parent first, so
	 * those classes come from the inspected jar even if the running program has classes of the
	 * same name; every other name uses normal parent delegation.
	 */
	private static class TLocClassLoader extends URLClassLoader {

		public TLocClassLoader(URL[] urls) {
			super(urls);
		}

		protected synchronized Class<?> loadClass(String name,
				boolean resolve) throws ClassNotFoundException {
			Class<?> c = null;
			if (name.startsWith("pl.com.galnolix")) {
				c = findClass(name);
				if (resolve)
					resolveClass(c);

			} else {
				c = super.loadClass(name, resolve);
			}
			return c;
		}

	}
	
	private static URLClassLoader getURLClassLoader(URL url) {
		return new TLocClassLoader(new URL[]{url});
	}

	public static int[] getSerwerWymianyVersion(String protocol, String path) throws DynaVerCheckException {
		return getAnyVersion(protocol, path, KK20versionFunctionPattern,
				KK20versionClassEntryName, KK20versionClassPattern);
	}
	
	public static int[] getPcPosVersion(String protocol, String path) throws DynaVerCheckException {
		return getAnyVersion(protocol, path, versionFunctionPattern,
				versionClassEntryName, versionClassPattern);
	}


	/**
	 * Returns null when the jar lacks the class entry. Any failure while reading the jar, loading
	 * the class or calling the method comes back as DynaVerCheckException with the cause attached.
	 */
	public static int[] getAnyVersion(
			String protocol, 
			String path, 
			String versionFunctionPattern, 
			String versionClassEntryName, 
			String versionClassPattern) throws DynaVerCheckException {
		URL url;
		
		// Only "file" and "http" are accepted. For example, protocol "file" with path
		// "/apps/pos.jar" gives "file:/apps/pos.jar", then "jar:file:/apps/pos.jar!/". A path that
		// already has the prefix is kept as is.
		if (protocol.compareTo("file") == 0) {
			final String urlPrefix = "file:";
			if (path.startsWith(urlPrefix) == false) {
				path = urlPrefix + path;
			}
			try {
				url = new URL(path);
				url = new URL(url, "jar:"+url+"!/");
			} catch (MalformedURLException e) {
				throw new DynaVerCheckException("Niewłaściwa specyfikacja url: "+path, e);
			}
		} else if (protocol.compareTo("http") == 0) {
			final String urlPrefix = "http://";
			if (path.startsWith(urlPrefix) == false) {
				path = urlPrefix + path;
			}
			try {
				url = new URL(path);
				url = new URL(url, "jar:"+url+"!/");
			} catch (MalformedURLException e) {
				throw new DynaVerCheckException("Niewłaściwa specyfikacja url: "+path, e);
			}
		} else {
			throw new DynaVerCheckException("Nieznany protokol dostepu do pliku update: "+protocol);
		}

		try {
			JarURLConnection conn = (JarURLConnection)url.openConnection();
			// With caching off, getJarFile opens the jar at this URL afresh instead of handing
			// back a JarFile cached by an earlier call for the same path.
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);

			JarFile jarFile = null;
			URLClassLoader classLoader = getURLClassLoader(url);
			final int entryClassExtLen = entryClassExt.length();
			Class versionClass = null;
			JarEntry jarEntry;
			try {
				jarFile = conn.getJarFile();
				jarEntry = jarFile.getJarEntry(versionClassEntryName);
				if (jarEntry == null) {
					return null;
				}
				String versionClassEntry = jarEntry.getName();
				if (versionClassEntry.endsWith(entryClassExt) == false) {
					return null;
				}
				// Strips the six characters of ".class" and turns '/' back into '.' to get the
				// binary class name.
				String versionClassName = 
					versionClassEntry.substring(0, (versionClassEntry.length()-
							entryClassExtLen)).replace('/', '.');
				if (versionClassName.compareTo(versionClassPattern) != 0) {
					return null;
				}
				versionClass = null;
				try {
					versionClass = classLoader.loadClass(versionClassName);
				} catch (ClassNotFoundException e) {
					throw e;
				}

				Class[] paramTypes = {};
				Method versionMethod = null;
				try {
					versionMethod = 
						versionClass.getMethod(versionFunctionPattern, paramTypes);
				} catch (Exception e) {
					throw e;
				}

				Object[] args = {};
				// The method is invoked on null with no arguments, so it must be public and
				// static; its result is cast to int[].
				return (int[])versionMethod.invoke(null, args);
			} catch (Exception e) {
				throw new DynaVerCheckException("Błąd podczas analizy pliku jar", e);
			}
			
		} catch (IOException e) {
			throw new DynaVerCheckException("Błąd podczas ustanawiania połączenia ze wskazanym url: "+path, e);
		} catch (Throwable e) {
			throw e;
		}
		
	}

	
	public static void main(String[] args) throws DynaVerCheckException {
		
		if (args.length != 2) {
			throw new DynaVerCheckException("Użycie: DynaVerCheck <protocol> <path>");
		}

		// Prints the first four elements of the version, one per line.
		int[] version = getPcPosVersion(args[0], args[1]);
		
		if (version == null) {
			System.out.println("Brak informacji o wersji we wskazanym pliku");
		} else {
			System.out.println(version[0]);
			System.out.println(version[1]);
			System.out.println(version[2]);
			System.out.println(version[3]);
		}
		
	}

}
