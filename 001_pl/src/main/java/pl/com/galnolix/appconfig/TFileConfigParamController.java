package pl.com.galnolix.appconfig;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Kontroler konfiguracji niezależnie od wybranego pliku trzyma ścieżkę do
 * pliku parametrów użytkownika, dzięki czemu może najpierw odczytać konfiguracje
 * ze zwykłego pliku konfiguracyjnego (czyli tam gdzie lokalizacja plików ustawień
 * parametrów użytkownika jest zawarta) a potem odczytać ustawienia parametrów
 * użytkownika.
 * globalna konfiguracja jest wczytywana przy starcie i trzymana w cyklu życia kontrolera
 * natomiast konfiguracje użytkownika są trzymane w tablicy UserParamsTab dzięki czemu przełaczenia
 * odbywają się czysto w pamięci.
 *
 */
class TFileConfigParamController extends AbstractConfigParamController {

	/**
	 * Pojedyncza sekcja parametrów
	 *
	 */
	private class TParamSection {
		/**
		 * Each section keeps its entries in file order; blank lines and in-section comments are
		 * stored here as comment entries, so a rewrite keeps them in place.
		 */
		public ArrayList<Param> ParamTab = new ArrayList<Param>();
		/**
		 * Comments read before the section header, written out just above the "Section:" line on
		 * save.
		 */
		public ArrayList<Param> Comments = new ArrayList<Param>();
		private String locName = "";

		String getName(){
			return locName;
		}

		void setName(String name){
			locName = name;
		}
	}

	/**
	 * Zbiór sekcji parametrów
	 *
	 */
	private class TSections {
		private ArrayList<TParamSection> locSectionsTab = new ArrayList<TParamSection>();
		private HashMap<String, TParamSection> locSectionsMap = new HashMap<String, TParamSection>();

		/**
		 * Section and parameter names match case-insensitively and the first match wins; returns
		 * null when nothing matches, which callers turn into an exception.
		 */
		String getParamValueAsString(String section, String param)
		{
			String result = null;

			for(int i=0; i < locSectionsTab.size(); i++)
			{
				if(locSectionsTab.get(i).getName().compareToIgnoreCase(section) == 0)
				{
					for(int k=0; k < locSectionsTab.get(i).ParamTab.size(); k++)
					{
						if(!locSectionsTab.get(i).ParamTab.get(k).IsComment)
						{
							if(locSectionsTab.get(i).ParamTab.get(k).Name.compareToIgnoreCase(param) == 0)
							{
								return new String(locSectionsTab.get(i).ParamTab.get(k).Value);
							}
						}
					}
				}
			}

			return result;
		}
		
		/**
		 * Appends to the first section whose name matches case-insensitively; a new section is
		 * created only when none matches, so section order follows first appearance.
		 */
		void addParam(String section, Param param){
			for(int i=0; i < locSectionsTab.size(); i++)
			{
				if(locSectionsTab.get(i).getName().compareToIgnoreCase(section) == 0)
				{
					locSectionsTab.get(i).ParamTab.add(param);
					return;
				}
			}
			// nie znaleziona sekcja wiec wartosc trafi do nowej sekcji i nowa sekcja trafia do tablicy
			TParamSection tmp = new TParamSection();
			tmp.setName(section);
			tmp.ParamTab.add(param);
			locSectionsTab.add(tmp);
			// The map is only filled and cleared here; every lookup in this class goes through the
			// list instead.
			locSectionsMap.put(section, tmp);
		}
		
		/**
		 * Comments are added to every matching section; with no matching section, for example at
		 * an EndSection that had no header, they are dropped.
		 */
		void addComments(ArrayList<Param> commTab, String section){
			for(int i=0; i < locSectionsTab.size(); i++)
			{
				if(locSectionsTab.get(i).getName().compareToIgnoreCase(section) == 0)
				{
					for(int z=0; z < commTab.size(); z++)
					{
						locSectionsTab.get(i).Comments.add(commTab.get(z));
					}
				}
			}
		}
		
		boolean isEmpty(){
			if(locSectionsTab.size() == 0) return true;
			else return false;
		}
		
		void clear(){
			locSectionsTab.clear();
			locSectionsMap.clear();
		}
		
		int getSize(){
			return locSectionsTab.size();
		}
		
		TParamSection getSection(int index){
			return locSectionsTab.get(index);
		}
		
	}
	
	/**
	 * Struktura przchowująca parametry danego użytkownika
	 *
	 */
	private class TUserParamTab {
		public TSections UserParamTab = new TSections();
		public ArrayList<Param> UserTrailingCommentsTab = new ArrayList<Param>();
		String UserName = "";
	}

	private class Param {
		public boolean IsComment = false;
		public boolean IsPath = false;
		public String Name = "";
		public String Value = "";
		public byte[] byteValue = null;
		
		public Param(){
			IsComment = false;
			Name = "";
			Value = "";
		}
		
		public Param(String name, String value){
			IsComment = false;
			Name = new String(name);
			Value = new String(value);
		}
		
		/**
		 * Comment or blank line kept as raw bytes, so saving writes it back byte for byte without
		 * character conversion. Only the first length bytes of the shared read buffer are copied.
		 */
		public Param(byte[] lineValue, int length){
			int i;
			IsComment = true;
			byteValue = new byte[length];
			for(i = 0; i < length; i++)
			{
				byteValue[i] = lineValue[i];
			}
		}
		
		public void parseLine(String line) throws IllegalArgumentException {
			String[] tok = null;
			if(line.trim().startsWith("#"))
			{
				IsComment = true;
				Value = line;
			}
			else
			{
				tok = line.split(":");
				if(tok.length == 1)
				{
					Name = tok[0].trim();
					Value = "";
				}
				else if(tok.length == 2)
				{
					Name = tok[0].trim();
					Value = tok[1].trim();
				}
				else if(tok.length > 2)
				{	// urodzaj generyczny dla paramtrów ktore wewnątrz zawieraja znak ':' nie ma co z nimi walczyc wystarczy ze po lewej stronie jest nazwa parametru i nazwa byl bez znaków ':'
					Name = tok[0].trim();
					Value = "";
					for(int i=1; i < tok.length; i++)
					{
						if(i > 1) Value = Value + ":";
						
						Value = Value + tok[i].trim();
					}
				}
				else
				{
					// Unreachable for non-empty input, since split always returns at least one
					// element then; the loader catches this and skips the line.
					throw new IllegalArgumentException("Nieprawidłowa linia parametru: " + line);
				}
				
				// wartosc zaczynajaca sie od '$' to sciezka, zapisywana bez konwersji znaków
				if(Value.startsWith("$"))
				{
					IsPath = true;
					
					try {
						Value = Value.substring(1);
					} catch (RuntimeException e) {
						Value = "";
					}
				}
				if(!IsPath)
				{
					Value = TCharConverter.convertAscii2PlChar(Value);
				}
			}
		}
		
		public String prepareLine(){
			if(IsComment)
			{
				return new String(Value);
			}
			else if(IsPath)
			{// normalnie w formie sciezki
				return new String(Name + ": $" + Value);
			}
			else
			{// normalnie w formie" nazwa: wartość"
				return new String(Name + ": " + TCharConverter.convertPlChar2Ascii(Value));
			}
		}
		
		/**
		 * Lines read from the file carry raw bytes and are returned as they were; comments built
		 * through parseLine have no bytes and fall through to the name/value forms.
		 */
		public byte[] prepareByteLine(){
			if(byteValue != null)
			{// wariant na komentarz
				return byteValue;
			}
			else if(IsPath)
			{// normalnie w formie sciezki
				return new String(Name + ": $" + Value).getBytes();
			}
			else
			{// normalnie w formie" nazwa: wartość"
				return new String(Name + ": " + TCharConverter.convertPlChar2Ascii(Value)).getBytes();
			}
		}
	}

	private String FileName = "";
	private String UserCfgParamPath = "";

	private TSections locSections = new TSections();
	
	private ArrayList<Param> MainTrailingCommentsTab = new ArrayList<Param>();
	
	private ArrayList<TUserParamTab> UserParamsTab = new ArrayList<TUserParamTab>();
	
	/**
	 * Replaces the contents of the given sections; trailing comments are replaced only when some
	 * remain. A missing file leaves the sections empty, and read errors are only printed.
	 */
	private void loadFile(String fileName, TSections locSections, ArrayList<Param> MainTrailingCommentsTab) {
		RandomAccessFile file = null;
		File fileObject = new File(fileName);
		boolean eof = false;
		// Lines are gathered in a 1024-byte buffer that grows when a longer line is read.
		byte[] locBuf = new byte[1024];
		int locCnt = 0;
		int locLen = 0;
		byte b = 0;

		String locSection = "";
		ArrayList<Param> localComments = new ArrayList<Param>();
		
		locSections.clear();

		if(fileObject.exists())
		{
			try
			{
				file = new RandomAccessFile(fileObject, "r");

				while(!eof)
				{
					// wczytanie nastepnej linii
					locCnt = 0;
					locLen = 0;
					try
					{
						for(;;)
						{
							b = file.readByte();
							if(b != 0x0a && b != 0x0d)
							{
								if(locLen == locBuf.length) locBuf = Arrays.copyOf(locBuf, locBuf.length * 2);
								locBuf[locLen] = b;
								locLen++;
								locCnt++;
							}
							else
							{// pominiecie potencjalnego drugiego cr lub lf, jesli go nie ma to cofamy odczyt o jeden bajt
								// CR LF, LF CR, CR CR or LF LF count as one line end. The
								// following byte is unread when it is not CR or LF, so the next
								// line starts with it.
								b = file.readByte();
								if(b != 0x0a && b != 0x0d)
								{
									file.seek(file.getFilePointer() - 1);
								}
								break;
							}
						}
					}
					catch(EOFException e)
					{
						// At end of file the bytes read so far still go through the checks below,
						// so a last line with no line end is kept.
						eof = true;
					}
					
					String tmpLine = (new String(locBuf, 0, locLen)).trim();
					if(tmpLine.length() == 0)
					{
						// Blank lines outside a section are dropped; inside a section they are
						// stored as comment entries.
						if(locSection.trim().length() > 0)
						{
							locSections.addParam(locSection, new Param(locBuf, locLen));
						}
					}
					else if(tmpLine.startsWith("#"))
					{
						if(locSection.trim().length() == 0)
						{// komentarz poza sekcją trafia do komentarzy sekcji przy jej zakonczeniu
							localComments.add(new Param(locBuf, locLen));
						}
						else
						{
							locSections.addParam(locSection, new Param(locBuf, locLen));
						}
					}
					else if(tmpLine.startsWith("Section:"))
					{
						String[] tab = tmpLine.split(":");
						if(tab.length == 2)
						{
							locSection = tab[1].trim();
						}
					}
					else if(tmpLine.startsWith("EndSection"))
					{
						// Comments collected before the header are attached at EndSection. The
						// name after "EndSection" is never checked.
						locSections.addComments(localComments, locSection);
						localComments.clear();
						locSection = "";
					}
					else
					{
						// A parameter line outside any section goes into a section named by the
						// empty string.
						Param tmp = new Param();
						try {
							tmp.parseLine(tmpLine);
							locSections.addParam(locSection, tmp);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			
				// cala reszta komentarzy to komentarze globalne
				if(localComments.size() > 0)
				{
					MainTrailingCommentsTab.clear();
					for(int i=0; i < localComments.size(); i++)
					{
						MainTrailingCommentsTab.add(localComments.get(i));
					}
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if(file != null)
				{
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * The previous file is renamed to ".bak" first and a new file is written; the results of
	 * delete and rename are not checked. Line ends follow the platform separator whatever the
	 * input used.
	 */
	private void saveFile(String fileName, TSections sections, ArrayList<Param> MainTrailingCommentsTab) throws  EAppConfigException {
		RandomAccessFile file = null;
		File fileObject = new File(fileName);
		File bakObject = new File(fileName + ".bak");

		String localLineSeparator = System.getProperty("line.separator");

		if(fileObject.exists())
		{
			// archiwum poprzedniej wersji
			if(bakObject.exists())
			{
				bakObject.delete();
			}
			// przenosimy oryginalny plik żeby zrobić z niego backup
			fileObject.renameTo(bakObject);
		}
		
		try
		{
			file = new RandomAccessFile(fileObject, "rw");
			
			for(int i=0; i < sections.getSize(); i++) // zapis sekcji
			{

				for(int k=0; k < sections.getSection(i).Comments.size(); k++) // zapis komentarzy sekcji
				{
					file.write(sections.getSection(i).Comments.get(k).prepareByteLine());
					file.write(localLineSeparator.getBytes());
				}
				
				// zapis nazwy sekcji
				file.write(TCharConverter.convertPlChar2Ascii("Section: " + sections.getSection(i).getName()).getBytes("US-ASCII"));
				file.write(localLineSeparator.getBytes());

				// zapis parametrów
				for(int k = 0; k < sections.getSection(i).ParamTab.size(); k++)
				{
					Param par = sections.getSection(i).ParamTab.get(k);
					String line = par.prepareLine();
					if(par.IsComment)
					{
						file.write(par.prepareByteLine());
					}
					else
					{
						// Parameters are written indented by a tab; loading trims it off again.
						file.write('\t');
						file.write(par.IsPath ? par.prepareByteLine() : line.getBytes("US-ASCII"));
					}
					file.write(localLineSeparator.getBytes());
				}
				
				// zapis znacznika konca sekcji
				file.write(TCharConverter.convertPlChar2Ascii("EndSection: " + sections.getSection(i).getName()).getBytes("US-ASCII"));
				file.write(localLineSeparator.getBytes());
				// The blank line after each EndSection lies outside any section, so loading drops
				// it and a save and load cycle adds no blank lines.
				file.write(localLineSeparator.getBytes());
			}
		
			// zapis komentarzy koncowych
			for(int i=0; i < MainTrailingCommentsTab.size(); i++)
			{
				file.write(MainTrailingCommentsTab.get(i).prepareByteLine());
				file.write(localLineSeparator.getBytes());
			}
		
		}
		catch (FileNotFoundException e)
		{
			throw new EAppConfigException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new EAppConfigException(e.getMessage(), e);
		}
		finally
		{
			if(file != null)
			{
				try {
					file.close();
				} catch (IOException e) {
					throw new EAppConfigException(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Example: path "/cfg/" and user "jan" give "/cfg/jan_cfg.conf"; the path already ends with a
	 * separator when set by the constructor.
	 */
	private String mkUserFileName(String userName){
		return UserCfgParamPath + userName + "_cfg.conf";
	}

	/**
	 * Konstruktor wczytuje parametry pliku i ścieżkę plików parametrów użytkownika z sekcji
	 * i parametru podanych jako parametry konstruktora.
	 * @param file ściażka do pliku konfiguracji
	 * @param userPathSection sekcja pliku z którego wczytywana jest ścieżka parametrów użytkownika
	 * @param userPathParam nazwa parametru który zawiera ścieżkę do plików parametrów użytkowników
	 */
	public TFileConfigParamController(String file, String userPathSection, String userPathParam) {
		// The main file is read first because the folder of the user files is itself a parameter
		// in it.
		FileName = file;
		loadFile(FileName, locSections, MainTrailingCommentsTab);
		
		try {
			UserCfgParamPath = readParamAsString(userPathSection, userPathParam);
			String fDelim = System.getProperty("file.separator");
			if(!UserCfgParamPath.endsWith(fDelim))
			{
				UserCfgParamPath = UserCfgParamPath + fDelim;
			}
		} catch (EAppConfigException e1) {
			// Falls back to Application/UserConfigPath and writes the resolved value under the
			// requested key, which also saves the file when auto-commit is on.
			try {
				UserCfgParamPath = readParamAsString("Application", "UserConfigPath");
				String fDelim = System.getProperty("file.separator");
				if(!UserCfgParamPath.endsWith(fDelim))
				{
					UserCfgParamPath = UserCfgParamPath + fDelim;
				}
			} catch (EAppConfigException e) {
				UserCfgParamPath = "";
				e1.printStackTrace();
			}
			try {
				writeParamAsString(userPathSection, userPathParam, UserCfgParamPath);
			} catch (EAppConfigException e) {
			}
		}
	}

	/**
	 * Konstruktor tworzy obiekt bez ścieżki dostępu do plików parametrów użytkownika,
	 * odczyt parametrów użytkownika zgłasza wtedy wyjątek.
	 * @param file ściażka do pliku konfiguracji
	 */
	public TFileConfigParamController(String file) {
		FileName = file;
		loadFile(FileName, locSections, MainTrailingCommentsTab);
		UserCfgParamPath = "";
	}

	@Override
	public synchronized void writeParamAsString(String section, String param, String value)
			throws EAppConfigException {
		boolean locFound = false;
		int i, k;
		
		// Updates the first case-insensitive name match; a missing name is appended to the end of
		// the section. A found section saves when auto-commit is on, and so does a newly added
		// one.
		for(i=0; i < locSections.getSize(); i++)
		{
			if(locSections.getSection(i).getName().compareToIgnoreCase(section)== 0)
			{
				for(k = 0; k < locSections.getSection(i).ParamTab.size(); k++)
				{
					if(!locSections.getSection(i).ParamTab.get(k).IsComment)
					{
						if(locSections.getSection(i).ParamTab.get(k).Name.compareToIgnoreCase(param) == 0)
						{
							locSections.getSection(i).ParamTab.get(k).Value = new String(value);
							locFound = true;
							break;
						}
					}
				}
				if(!locFound)
				{
					locSections.getSection(i).ParamTab.add(new Param(param, value));
				}
				
				if(this.isAutoCommit()) saveFile(FileName, locSections, MainTrailingCommentsTab);
				
				locFound = true;
			}
		}
		
		if(!locFound)
		{
			locSections.addParam(section, new Param(param, value));

			if(this.isAutoCommit()) saveFile(FileName, locSections, MainTrailingCommentsTab);
		}
	}

	/**
	 * metoda odczytuje wartości parametrów z głównego pliku konfiguracji,
	 * natomiast dla odczytu parametrów użytkownika należy użyc metody 
	 * {@link #readUserParamAsString(String, String, String)}
	 * @param section
	 * @param param
	 * @return
	 * @throws EAppConfigException
	 */
	@Override
	public synchronized String readParamAsString(String section, String param)
			throws EAppConfigException {
		
		// An empty table may be a missing or unread file, so loading is retried before each
		// lookup.
		if(locSections.isEmpty())
		{
			loadFile(FileName, locSections, MainTrailingCommentsTab);
		}

		String result = locSections.getParamValueAsString(section, param);
		if(result == null)
		{
			throw new EAppConfigException("Nie znaleziono parametru: " + param);
		}
		
		return result;
	}

	/**
	 * User files are loaded once per user name, case-insensitively, and then answered from memory;
	 * later changes on disk are not seen. A missing file gives an empty table that is still
	 * cached.
	 */
	@Override
	public String readUserParamAsString(String userName, String section, String param) throws EAppConfigException {
		if(UserCfgParamPath.length() == 0)
		{
			throw new EAppConfigException("Plik parametrów użytkownika nie został zdefiniowany, odczyt niemożliwy");
		}
		TUserParamTab locUserTab = null;
		
		for(int i=0; i < UserParamsTab.size(); i++)
		{
			if(UserParamsTab.get(i).UserName.compareToIgnoreCase(userName) == 0)
			{
				locUserTab = UserParamsTab.get(i);
				break; // wychodzimy z szukania użytkownika
			}
		}
		
		if(locUserTab == null)
		{
			locUserTab = new TUserParamTab();
			locUserTab.UserName = userName;
			
			loadFile(mkUserFileName(userName), locUserTab.UserParamTab, locUserTab.UserTrailingCommentsTab);
			
			UserParamsTab.add(locUserTab);
		}
		
		for(int i=0; i < locUserTab.UserParamTab.getSize(); i++)
		{
			if(locUserTab.UserParamTab.getSection(i).getName().compareToIgnoreCase(section) == 0)
			{
				for(int k = 0; k < locUserTab.UserParamTab.getSection(i).ParamTab.size(); k++)
				{
					if(!locUserTab.UserParamTab.getSection(i).ParamTab.get(k).IsComment)
					{
						if(locUserTab.UserParamTab.getSection(i).ParamTab.get(k).Name.compareToIgnoreCase(param) == 0)
						{
							return new String(locUserTab.UserParamTab.getSection(i).ParamTab.get(k).Value);
						}
					}
				}
			}
		}
		
		throw new EAppConfigException("Nie znaleziono parametru: " + param);
		
	}

	/**
	 * Usuwanie parametru z sekcji
	 * @param section nazwa sekcji
	 * @param param nazwa parametru do usunięcia
	 */
	@Override
	public void removeParam(String section, String param) throws EAppConfigException {
		if(locSections.isEmpty())
		{
			loadFile(FileName, locSections, MainTrailingCommentsTab);
		}

		for(int i = 0; i < locSections.getSize(); i++)
		{
			if(locSections.getSection(i).getName().compareToIgnoreCase(section) == 0)
			{
				for(int k = 0; k < locSections.getSection(i).ParamTab.size(); k++)
				{
					if(!locSections.getSection(i).ParamTab.get(k).IsComment)
					{
						if(locSections.getSection(i).ParamTab.get(k).Name.compareToIgnoreCase(param) == 0)
						{// (dla remove jesli nazwa nie wystepuje to nie trzeba zglaszać wyjątku)
							// Only the first matching entry is removed; saving happens only when
							// something was removed.
							locSections.getSection(i).ParamTab.remove(k);
							
							if(this.isAutoCommit()) saveFile(FileName, locSections, MainTrailingCommentsTab);

							// nie musimy dalej szukac
							return;
						}
					}
				}
				
				// brak parametru ale nie trzeba z tym specjalnie robic nic więcej
				return;
			}
		}
		
		// brak takiej sekcji ale to raczej nie powinno przeszkadzać (nie trzeba z tym nic robić)
	}

	/**
	 * Usuwanie z sekcji wszystkich parametrów grupy,
	 * czyli tych, których nazwa zaczyna się od groupName
	 */
	@Override
	public void removeParamGroupByMask(String sectionName, String groupName) throws EAppConfigException {
		if(locSections.isEmpty())
		{
			loadFile(FileName, locSections, MainTrailingCommentsTab);
		}

		for(int i = 0; i < locSections.getSize(); i++)
		{
			if(locSections.getSection(i).getName().compareToIgnoreCase(sectionName) == 0)
			{
				for(int k = 0; k < locSections.getSection(i).ParamTab.size(); k++)
				{
					if(!locSections.getSection(i).ParamTab.get(k).IsComment)
					{
						// The prefix match is case-sensitive, unlike the other name lookups.
						if(locSections.getSection(i).ParamTab.get(k).Name.startsWith(groupName))
						{// w przypadku gdy znaleziono wystąpienie musimy się cofnąc w indeksie, żeby ponownie sprawdzic tą pozycję, po której wypadł element
							locSections.getSection(i).ParamTab.remove(k);
							// Stepping back keeps the element that moved into position k from
							// being skipped.
							k -= 1;
						}
					}
				}
				
				break;
			}
		}
		// brak takiej sekcji ale to raczej nie powinno przeszkadzać (nie trzeba z tym nic robić)

		if(this.isAutoCommit()) saveFile(FileName, locSections, MainTrailingCommentsTab);
	}

	/**
	 * Zatwierdzanie wprowadzonych zmian (gdy nie używamy autoCommita, przy którym plik jest zapisywany
	 * w czasie kazdej modyfikacji)
	 */
	@Override
	public void commit() throws EAppConfigException {
		saveFile(FileName, locSections, MainTrailingCommentsTab);
	}

	@Override
	public void backupToFile(String backupToFile) throws EAppConfigException {
		// The backup goes into the folder of the main file as "backup.conf" or the first free
		// "backupN.conf"; the argument is not used.
		File file = new File(FileName);
		String baName = file.getPath();
		String baPath = baName.substring(0, baName.indexOf(file.getName()));

		baName = baPath + "backup.conf";
		File bfile = new File(baName);
		
		int cnt = 0;
		while(bfile.exists())
		{
			baName = baPath + "backup" + cnt + ".conf";
			bfile = new File(baName);
			
			cnt++;
			
			// The search stops after 1000 tries, and then the last candidate name is overwritten.
			if(cnt == 1000) break;
		}

		saveFile(baName, locSections, MainTrailingCommentsTab);
	}
	
}
