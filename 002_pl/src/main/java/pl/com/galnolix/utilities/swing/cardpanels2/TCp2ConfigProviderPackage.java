/*
 * Loads a fixed panel configuration that ships as a classpath resource. load copies the resource
 * into a temporary file in the working directory. It then writes every line before an "[images]"
 * line into a second temporary file as XML. The image blocks after that marker are decoded and
 * added to the image manager as temporary images. The XML file then goes to an XML config provider
 * from the factory, and both temporary files are deleted afterwards; saving and progress listeners
 * are refused with an exception.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.imageio.ImageIO;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;
import pl.com.galnolix.utilities.imagemanagement.TDataConverter;

/**
 * Dostawca konfiguracji CardPanels2, odczytuje konfi jako resource z paczki
 * czyli JARa.
 * Przewidywany na potrzeby domyślnej konfiguracji.
 * ZAŁOŻENIE: konfiguracja nie ma się zmieniać!
 *
 */
class TCp2ConfigProviderPackage implements ICp2ConfigProvider
{

	/**
	 * scieżka dostępu do resource
	 */
	private String packageResource;
	/**
	 * katalog do przechowywania plików tymczasowych, które trzeba wygenerować
	 */
	private String workingDirectory;
	private IImageManager<String, BufferedImage> imgMan;
	private ILookAndFeelColors locLafColors = null;

	TCp2ConfigProviderPackage(String packageResource, String dir, IImageManager<String, BufferedImage> imgMan,
							  ILookAndFeelColors locLookAndFeelColors)
	{
		this.packageResource = packageResource;
		// File names are appended straight onto this value, as in workingDirectory +
		// "default.tmp", so both temporary files live in the prepared directory.
		workingDirectory = TTools.prepareDir(dir);
		this.imgMan = imgMan;
		this.locLafColors = locLookAndFeelColors;
	}

	/**
	 * Odczytuje z paczki plik.
	 * Zapisuje obrazki tła przycisków do IImageManagera.
	 * Zwraca wczytane z paczki panele.
	 * @return
	 * @throws ECp2Exception
	 */
	@Override
	public ICp2Panel[] load()
			throws ECp2Exception
	{
		int length;
		byte[] chunk;

		// Class.getResourceAsStream resolves a path without a leading "/" relative to this class's
		// package, and a path with one from the classpath root.
		InputStream in = getClass().getResourceAsStream(packageResource);
		java.io.FileOutputStream out;
		String packageFilename = workingDirectory + "default.tmp";
		String xmlFilename = null;
		try {
			out = new java.io.FileOutputStream(new File(packageFilename));
			chunk = new byte[1024];
			// Skopiuj plik do podkatalogu roboczego
			length = -1;
			// read may fill only part of the 1024-byte chunk, so only the first length bytes are
			// written each time, until read returns -1 at end of stream.
			while ((length = in.read(chunk)) != -1) {
				out.write(chunk, 0, length);
			}
			out.flush();
			out.close();
		}
		catch (Exception ex) {
			throw new ECp2Exception("Błąd podczas kopiowania pliku z pakietu.", ex);
		} finally {
			try {
				in.close();
			} catch (IOException ex) {
				throw new ECp2Exception("Błąd podczas zamykania pliku źródłowego.", ex);
}
			}

		try {
			// Znajdz pliki do rozpakowania w podkatalogu roboczym
			//
			File packageFile = new File(packageFilename);
			if (packageFile.exists()) {
				// Pełna konfiguracja
				xmlFilename = extractImagesAndXml(packageFile);
			} else {
				// Returns null rather than throwing when the copied file is not there, so callers
				// of load must accept a null panel array.
				return null;
			}

			// By this point extractImagesAndXml has already put the images into imgMan, and the
			// XML provider only parses the extracted text file.
			return TFactoryCardPanels2.createConfigProviderXML(xmlFilename,
															   locLafColors).load();
		}
		catch (Exception ex) {
			throw new ECp2Exception("Błąd podczas wypakowywania obrazków z pliku XML.", ex);
		} finally {
			// Runs on success and on failure, so neither temporary file is left behind.
			// xmlFilename is still null if extraction never got as far as creating the XML file.
			File file1 = new File(packageFilename);
			file1.delete();
			if (xmlFilename != null) {
				new File(xmlFilename).delete();
		}
	}

	}

	/**
	 * Nie obsługuje zapisu konfiguracji, to dostawca domyślnej konfiguracji!
	 * @param cp2Panels
	 * @throws ECp2Exception
	 */
	@Override
	public void save(ICp2Panel[] cp2Panels) throws ECp2Exception
	{
		throw new ECp2Exception("TCp2ConfigProviderPackage nie obsługuje zapisu konfiguracji.");
	}

	@Override
	public IImageManager<?, ?> getImageManager()
	{
		return imgMan;
	}

	@Override
	public void setProgressListener(ICp2ProgressListener progressListener) throws ECp2Exception
	{
		throw new ECp2Exception("TCp2ConfigProviderPackage jeszcze nie obsługuje słuchacza postępu.");
	}

	/**
	 * readLine drops line breaks, so the XML lines are joined with no separators between them; XML
	 * content that depends on line breaks is not kept. Returns the path of defaultXML.tmp, which
	 * is written even when no "[images]" marker is found.
	 */
	private String extractImagesAndXml(File f)
			throws Exception
	{
		String xmlFilename = null;

		String pathName = workingDirectory + "defaultXML.tmp";

		BufferedReader br = new BufferedReader(new FileReader(f));
		try {
			String line;
			boolean blockRead; // znaleziono blok z obrazkami

			StringBuilder sb = new StringBuilder("");
			blockRead = false;
			while ((line = br.readLine()) != null) {
				// The marker must fill the whole line exactly; leading or trailing spaces make it
				// an ordinary XML line.
				if ("[images]".equals(line)) {
					// Rozpoczęcie bloku obrazków
					blockRead = true;
					break;
				} else {
					sb.append(line);
				}
			}
			File xmlFile = new File(pathName);
			xmlFilename = xmlFile.getPath();
			PrintWriter xmlOut = new PrintWriter(new FileWriter(xmlFile));
			try {
				xmlOut.write(sb.toString());
			} finally {
				xmlOut.close();
		}

			// The same reader is passed on, already positioned just after the marker, so
			// readImages sees only the image section.
			if (blockRead) {
				// Dopisz obrazki do lokalnego IImageManagera
				// Odczytaj bloki obrazków
				HashMap<String, BufferedImage> images = readImages(br);
				for (String bn : images.keySet()) {
					imgMan.addTempImage(images.get(bn), bn);
				}
		}

		} finally {
			br.close();
		}

		return xmlFilename;
	}

	/**
	 * Parses blocks of the form "name = {", data lines, then a line ending in "}", into a map from
	 * name to image; for example "logo = {" gives the name "logo". Lines that do not end in " = {"
	 * are skipped. When a name appears twice, the later block replaces the earlier one in the map.
	 */
	private HashMap<String, BufferedImage> readImages(BufferedReader reader)
			throws Exception
	{
		HashMap<String, BufferedImage> images;

		String line, imageName;

		images = new HashMap<>();

		//	<nazwa_obrazka> = {
		//		<dane>
		//	}
		line = reader.readLine();
		while (line != null) {
			byte[] data = null;
			if (line.endsWith(" = {")) {
				//	<nazwa_obrazka> = {
				imageName = line.substring(0, line.indexOf(" = {"));
				//	<dane>
				StringBuilder sb = new StringBuilder("");
				line = reader.readLine();
				while (line != null) {
					// The closing brace may share a line with the last data; only the trailing "}"
					// is removed, so "ABCD}" adds "ABCD".
					if (line.endsWith("}")) {
						//	<dane>}
						sb.append(line.substring(0, line.length() - "}".length()));
						break;
				} else {
					sb.append(line);
			}
					line = reader.readLine();
				}

				data = TDataConverter.string2Bytes(sb.toString());
				// ImageIO.read returns null when no installed reader recognises the bytes, so such
				// a name is stored with a null image.
				images.put(imageName, ImageIO.read(new ByteArrayInputStream(data)));

			} else {
				//	<blank>
				line = reader.readLine();
			}
		}

		return images;
	}
}
