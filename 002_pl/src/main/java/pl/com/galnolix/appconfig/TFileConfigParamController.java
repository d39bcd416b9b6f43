/*
 * Keeps a sectioned text configuration file in memory and writes it back. loadFile parses lines of
 * the form "Section: name", "name: value" and "EndSection" into a TSections list. Comment and
 * blank lines are kept as raw bytes so they survive a rewrite. saveFile rebuilds the whole text
 * through a temporary file. The read, write and remove methods work on the main file's sections in
 * locSections and save after each change when auto-commit is on; otherwise commit, or switching
 * auto-commit back on, writes the file. Per-user files are loaded on first read from
 * UserCfgParamPath and cached by user name.
 */
package pl.com.galnolix.appconfig;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Dostawca parametrów konfiguracyjnych z pliku
 * 
 *
 */
class TFileConfigParamController extends AbstractConfigParamController{
  
  /**
   * Path of the main file, used by every reload, save and backup.
   */
  private String FileName = "";
  /**
   * Directory for per-user files, kept ending in the file separator when set; empty means user
   * parameters are unavailable and readUserParamAsString throws.
   */
  private String UserCfgParamPath = ""; 

  
  /**
   * One line of a file: either a name/value parameter, or a comment or blank line held as raw
   * bytes in byteValue. IsPath marks a value written with a leading "$", which is stored without
   * the dollar sign and skips Polish-character conversion in both directions.
   */
  private class Param {
    
    public boolean IsComment = false;
    public boolean IsPath = false;
    public String Name = "";    
    public String Value = "";
    
    public byte[] byteValue = null;
    
    // NAME: VALUE    
    public Param(){
      Name = "";
      Value = "";
      IsComment = false;
    }
    
    public Param( String AName, String Value ) {
      IsComment = false;
      Name = new String( AName );
      this.Value = new String( Value );
    }
    
    /**
     * Copies the first length bytes because loadFile reuses its line buffer for the next line;
     * such a Param is always a comment, and prepareByteLine returns these bytes unchanged.
     */
    public Param( byte[] bArray, int length ){
      IsComment = true;
      byteValue = new byte[length];
      for( int idx = 0; idx < length; idx++ ){
        byteValue[idx] = bArray[idx];
      }
      
    }
    
    public void parseLine( String aParaminLine ) throws IllegalArgumentException{
      String[] partTab = null;
      // Check if line is a comment
      if( aParaminLine.trim().startsWith("#") ){
        IsComment = true;
        Value = aParaminLine;
        return;
      }
      // Split line with ':'
      partTab = aParaminLine.split(":");
      if( partTab.length == 1 ){
        Name = partTab[0].trim();
        Value = "";
      } else if( partTab.length == 2 ){
        Name = partTab[0].trim();
        Value = partTab[1].trim();
      } else if( partTab.length > 2 ){
        Name = partTab[0].trim();
        Value = "";
        for( int i = 1; i < partTab.length; i++ ){
          if( i > 1 ) Value += ":"; 
          Value += partTab[i].trim();
        }
      } else {
        throw new IllegalArgumentException( "Nieprawid\u0142owa linia parametru: " + aParaminLine );
      }
      
      // For example "dir: $/opt/app" gives IsPath with value "/opt/app".
      if( Value.startsWith("$") ) {
        IsPath = true;
        try{
          Value = Value.substring(1);
        }catch( RuntimeException ex ){
          Value = "";
        }
      }
      
      // Memory holds the converted form; prepareLine and prepareByteLine convert back with
      // convertPlChar2Ascii when writing.
      if( !IsPath ) Value = TCharConverter.convertAscii2PlChar(Value);
      
    }
    
    /*
     * 
     * Przgotowuje tekst linii parametru do zapisu do plik
     */
    public String prepareLine(){
      // saveFile writes IsComment entries through prepareByteLine, so this text form is used there
      // only for ordinary parameters.
      if( IsComment ) return new String(Value);
      if( IsPath ){
        return new String(Name + ": $" + Value );
      } else {
        return new String(Name + ": " + TCharConverter.convertPlChar2Ascii(Value));
      }
    }
    
    /*
     * Zwraca tablicę bajtów linii
     */
    
    public byte[] prepareByteLine(){
      // Raw bytes read from the file take precedence over name and value, so a loaded comment or
      // blank line is written back byte for byte; the other branches use the platform default
      // charset.
      if( byteValue != null ) return byteValue;
      if( IsPath ){
        return new String(Name + ": $" + Value).getBytes();
      } else {
        return new String(Name + ": " + TCharConverter.convertPlChar2Ascii(Value)).getBytes();
      }      
    }
    
  }

  
  /**
   * One section: ParamTab holds parameters plus in-section comment and blank lines in file order,
   * and Comments holds the comment lines that came before its Section: line.
   */
  private class TParamSection{
    public ArrayList<Param> ParamTab = new ArrayList<Param>();
    public ArrayList<Param> Comments = new ArrayList<Param>();
    private String locName = "";
    
    /**
     * @return the locName
     */
    String getName() {
      return locName;
    }

    /**
     * @param locName the locName to set
     */
    void setName(String locName) {
      this.locName = locName;
    }
   
  }
  
  
  /**
   * Ordered list of sections; every lookup scans it and compares names ignoring case, so
   * "Application" and "APPLICATION" are the same section.
   */
  private class TSections{
    private ArrayList<TParamSection> locSectionsTab = new ArrayList<TParamSection>(); 
    private HashMap<String, TParamSection> locSectionsMap = new HashMap<String, TParamSection>();
    
    /**
     * Searches the sections in order and returns a copy of the value of the first non-comment
     * parameter whose name matches ignoring case; returns null when none matches.
     */
    String getParamValueAsString( String aSection, String aParamName ){
      String result = null;
      for( int secIdx = 0; secIdx < locSectionsTab.size(); secIdx++ ){
        if( locSectionsTab.get( secIdx ).getName().compareToIgnoreCase(aSection) == 0 ){
          for( int parIdx = 0; parIdx < locSectionsTab.get( secIdx ).ParamTab.size(); parIdx++ ){
            if( !locSectionsTab.get( secIdx ).ParamTab.get(parIdx).IsComment &&
                locSectionsTab.get( secIdx ).ParamTab.get(parIdx).Name.compareToIgnoreCase(aParamName) == 0 ){
              return new String( locSectionsTab.get( secIdx ).ParamTab.get(parIdx).Value );
            }
          }
        }
      }
      return result;
    }
    
    /**
     * Appends to the first section whose name matches ignoring case, or creates a new section at
     * the end. A parameter read outside any section arrives here with an empty section name and
     * goes into a section with that empty name.
     */
    void addParam( String aSectionName, Param aParam ){
      for( int idx = 0; idx < locSectionsTab.size(); idx++ ){
        if( locSectionsTab.get( idx ).getName().compareToIgnoreCase(aSectionName) == 0 ){
          locSectionsTab.get( idx ).ParamTab.add(aParam);
          return;
        }
      }
      TParamSection sec = new TParamSection();
      sec.setName( aSectionName );
      sec.ParamTab.add(aParam);
      locSectionsTab.add(sec);
      locSectionsMap.put( aSectionName, sec );
    }
    
    /**
     * Adds the comments to every section whose name matches ignoring case; if none matches, they
     * are dropped.
     */
    void addComments( ArrayList<Param> ComList, String aSectionName ){
      for( int idx = 0; idx < locSectionsTab.size(); idx++ ){
        if( locSectionsTab.get( idx ).getName().compareToIgnoreCase(aSectionName) == 0 ){
          for( int comIdx = 0; comIdx < ComList.size(); comIdx++ ){
            locSectionsTab.get( idx ).Comments.add(ComList.get(comIdx));
          }
        }
      }
    }
    
    boolean isEmpty(){
      if( locSectionsTab.size() == 0 ) return true;
      return false;
    }
    
    void clear(){
      locSectionsTab.clear();
      locSectionsMap.clear();
    }
    
    int getSize(){
      return locSectionsTab.size();
    }
    
    TParamSection getSection( int idx ){
      return locSectionsTab.get(idx);      
    }
    
  }
  
  /**
   * Comment lines after the last EndSection of the main file; saveFile writes them after all
   * sections.
   */
  private ArrayList<Param> MainTrailingCommentsTab = new ArrayList<Param>();
  private TSections locSections = new TSections();
  
  /**
   * Cached parsed contents of one user's file, looked up by UserName ignoring case.
   */
  private class TUserParamTab{
    public TSections  UserParamTab = new TSections();
    public ArrayList<Param> UserTrailingCommentsTab = new ArrayList<Param>();
    String UserName = "";        
  }
  
  private ArrayList<TUserParamTab> UserParamsTab = new ArrayList<TUserParamTab>();
  
  /*
   * Wczytuje plik do pamięci
   * 
   */
  private void loadFile( String AFileName, TSections ASections, ArrayList<Param> ATrailingCommentsTab ) {
    // Reads the file byte by byte, splits it into lines on CR or LF, and refills ASections from
    // scratch. A missing file leaves the sections empty. Read errors are printed, and whatever was
    // parsed up to that point is kept.
    File cfgFile = new File( AFileName );
    RandomAccessFile rfile = null;
    Param locParam;
    String locSectionName = "";
    boolean eofFlag = false;
    int lineLength;
    byte[] lineBuffer = new byte[1024 * 4];
    ArrayList<Param> ComList = new ArrayList<Param>();
    String ParamLine = "";
    // Cleared first so that a reload does not append duplicate sections.
    ASections.clear();
    if ( cfgFile.exists() ) {
      try {
        rfile = new RandomAccessFile(cfgFile, "r");
        while ( !eofFlag ){
          lineLength = 0;
          int cIdx = 0;
          try {
            while ( true ) {
              byte readed = rfile.readByte();              
              // A CR LF or LF CR pair is consumed as one line break; if the second byte is not a
              // line break, the pointer steps back one so the next line keeps its first byte.
              if ( readed == (byte)10 || readed == (byte)13 ) {
                readed = rfile.readByte();                // Check after Return for Line Feed or Line Feed for Return
                if ( readed == (byte)10 || readed == (byte)13 ) {
                  break;
                } else {
                  rfile.seek(rfile.getFilePointer() - 1);
                  break;
                }
              } else {
                // The 4096-byte buffer grows when a longer line is read.
                if ( lineLength == lineBuffer.length ) lineBuffer = Arrays.copyOf(lineBuffer, lineBuffer.length * 2);
                lineBuffer[lineLength++] = readed;
              }
              cIdx++;
            }
          } catch ( java.io.EOFException ex ) {
            // End of file stops the outer loop after this pass, but the bytes read so far are
            // still processed below, so a last line without a newline is not lost.
            eofFlag = true;
          }
          // Convert byte array to Ascii Line
          ParamLine = new String( lineBuffer, 0, lineLength ).trim();
          // Check empty line
          if ( ParamLine.length() == 0 ){
            // Blank lines inside a section are kept as raw comment entries to preserve spacing.
            // Blank lines outside sections are dropped, including the blank line that saveFile
            // writes after each EndSection, so repeated saves do not accumulate them.
            if( locSectionName.trim().length() > 0 ) ASections.addParam(locSectionName,(new Param(lineBuffer,lineLength)));
            continue;
          }
          // Check comment
          if ( ParamLine.startsWith("#") ){
            // Comments before a section's start are collected and attached to that section when
            // its EndSection arrives; any left over at end of file become the trailing comments.
            if( locSectionName.trim().length() == 0 ){ // Section not started
              ComList.add( new Param(lineBuffer,lineLength) );
            } else {
              ASections.addParam(locSectionName,(new Param(lineBuffer,lineLength)));
            }
            continue;
          }
          // Check section start
          if( ParamLine.startsWith("Section:") ){
            String[] secTab = null;
            secTab = ParamLine.split(":");
            // Only "Section: name" with exactly one colon sets the name; any other form leaves the
            // previous name in effect.
            if( secTab.length == 2 ) locSectionName = secTab[1].trim();
            continue;
          }
          // Check section end
          if ( ParamLine.startsWith("EndSection") ){
            // Ending a section also clears the name, so lines up to the next Section: line count
            // as outside any section.
            ASections.addComments(ComList, locSectionName);
            ComList.clear();
            locSectionName = "";
            continue;
          }
          //Parse params
          locParam = new Param(); 
          try {
            locParam.parseLine(ParamLine);
            ASections.addParam(locSectionName, locParam);
          } catch( IllegalArgumentException ex ) {
            // A line that cannot be parsed is printed and skipped; loading continues with the next
            // line.
            ex.printStackTrace();
          }
        }
        // Copy trailing comments if exists
        if( ComList.size() > 0 ){
          ATrailingCommentsTab.clear();
          for( int i = 0; i < ComList.size(); i++){
            ATrailingCommentsTab.add(ComList.get(i));
          }
        }
      } catch ( FileNotFoundException ex ) {
        ex.printStackTrace();
      } catch ( IOException ex ) {
        ex.printStackTrace();
      } finally {
        if ( rfile != null ) {
          try {
            rfile.close();
          } catch ( IOException ex1 ) {
            ex1.printStackTrace();
          }
        }
      }
    }
  }
  
  /*
   * Zapisuje plik konfiguracyjny z pamięci
   * 
   */
  private void saveFile( String AFileName, TSections ASections, ArrayList<Param> ATrailingCommentsTab ) throws EAppConfigException {
    //Setup files and bak
    File newfile = new File( AFileName );
    // Copies any existing target to AFileName.bak first, writes everything to AFileName.tmp, then
    // copies the temporary file over the target and deletes it. For each section it writes the
    // leading comments, "Section: name", one line per entry, "EndSection: name" and a blank line,
    // followed by the trailing comments.
    String baskName = AFileName + ".bak";
    File bakFile = new File( baskName );
    baskName = AFileName + ".tmp";
    File tmpFile = new File( baskName );
    RandomAccessFile tmpRFile = null;
    // Lines end with the platform separator, which loadFile reads back as either CR LF or LF.
    String newLineString = System.getProperty("line.separator");
    
    try {
      
      // Make bak copy if file exist;
      if( newfile.exists() ){
        Files.copy(newfile.toPath(), bakFile.toPath(), StandardCopyOption.REPLACE_EXISTING);  
      }
      
      // Delete tmp file if exist
      if( tmpFile.exists() ) tmpFile.delete();
      
      tmpRFile = new RandomAccessFile( tmpFile, "rw" );
        
      for( int secIdx = 0; secIdx < ASections.getSize(); secIdx++ ){
        // write comments
        for( int cIdx = 0; cIdx < ASections.getSection(secIdx).Comments.size(); cIdx++ ){
          tmpRFile.write(ASections.getSection(secIdx).Comments.get(cIdx).prepareByteLine() );
          tmpRFile.write( newLineString.getBytes() );
        }
        // write section start
        String secLine = TCharConverter.convertPlChar2Ascii("Section: " + ASections.getSection(secIdx).getName()); 
        tmpRFile.write( secLine.getBytes("US-ASCII") );
        tmpRFile.write( newLineString.getBytes() );
        // write params
        for( int pIdx = 0; pIdx < ASections.getSection(secIdx).ParamTab.size(); pIdx++ ){
          Param param = ASections.getSection(secIdx).ParamTab.get(pIdx);
          String MyLine = param.prepareLine();
          if( param.IsComment ){
            tmpRFile.write( param.prepareByteLine() );
          } else {
            // Only parameters are indented; comment and blank entries keep their exact original
            // bytes.
            tmpRFile.write( 9 ); // write Tab
            // Ordinary lines are encoded as US-ASCII after convertPlChar2Ascii, while path lines
            // use the default charset.
            tmpRFile.write( param.IsPath ? param.prepareByteLine() : MyLine.getBytes("US-ASCII") );          
          }
          tmpRFile.write( newLineString.getBytes() );          
        }
        // write section end
        tmpRFile.write(TCharConverter.convertPlChar2Ascii("EndSection: " + ASections.getSection(secIdx).getName()).getBytes("US-ASCII"));        
        tmpRFile.write( newLineString.getBytes() );
        tmpRFile.write( newLineString.getBytes() );
      }
        
      // Write trailing comments
      for( int tcIdx = 0; tcIdx < ATrailingCommentsTab.size(); tcIdx++ ){
        tmpRFile.write( ATrailingCommentsTab.get(tcIdx).prepareByteLine() );
        tmpRFile.write( newLineString.getBytes() );          
      }
      // Closed before copying so that all written bytes are in the temporary file.
      tmpRFile.close();
      // Copy tmp file to new file
      Files.copy(tmpFile.toPath(), newfile.toPath(), StandardCopyOption.REPLACE_EXISTING);  
      tmpFile.delete();
          
    } catch ( FileNotFoundException ex ) {
      // Any I/O failure is rethrown as EAppConfigException; the target is replaced only if every
      // write succeeded.
      throw new EAppConfigException(ex.getMessage(), ex); 
    } catch ( IOException ex1 ) {
      throw new EAppConfigException(ex1.getMessage(), ex1);
    }

  }
  
  /*
   * Tworzy nazwę pliku parametrów użytkownika
   * 
   */
  private String mkUserFileName( String AUserName ) {
    // With path "/etc/app/" and user "user1" this gives "/etc/app/user1_cfg.conf".
    return UserCfgParamPath + AUserName + "_cfg.conf";
  }
  
  /**
   * Dostawca parametrów konfiguracyjnych z pliku
   * @param AppConfigFilePathXPath nazwa pliku konfiguracji wraz ze ścieżką
   * @param UserCfgParamPathXPath sekcja z parametrem wskazującym katalog plików konfiguracji użytkowników
   * @param UserCfgParamNodeXPath nazwa parametru wskazującego katalog plików konfiguracji użytkowników;
   * w przypadku jego braku używany jest parametr UserConfigPath z sekcji Application
   */
  public TFileConfigParamController( String AppConfigFilePathXPath, String UserCfgParamPathXPath,
                                     String UserCfgParamNodeXPath ) {
    // Loads the main file, then looks up the user directory under the given section and parameter.
    // If that fails, it falls back to Application/UserConfigPath and stores the result under the
    // given names. If both fail, the directory stays empty.
    FileName = AppConfigFilePathXPath;
    loadFile( FileName, locSections, MainTrailingCommentsTab );
    try {
      UserCfgParamPath = readParamAsString(UserCfgParamPathXPath, UserCfgParamNodeXPath );
      String fSeparator = System.getProperty("file.separator");
      // For example "/etc/app" becomes "/etc/app/", so mkUserFileName can append a file name
      // directly.
      if ( !UserCfgParamPath.endsWith(fSeparator) ) {
        UserCfgParamPath += fSeparator;
      }     
    } catch ( EAppConfigException ex ) {
      try {
        UserCfgParamPath = readParamAsString("Application", "UserConfigPath" );
        String fSeparator = System.getProperty("file.separator");
        if ( !UserCfgParamPath.endsWith(fSeparator) ) {
          UserCfgParamPath += fSeparator;
        }     
      } catch ( EAppConfigException ex1 ) {
        // oslaniam bo beda parametry domyslne
        UserCfgParamPath = "";
        ex.printStackTrace();
      }
      // Tworze w razie potrzeby 
      try {
        // Runs whenever the first lookup failed, so an empty path is stored when both lookups
        // fail; a failed write is ignored.
        writeParamAsString( UserCfgParamPathXPath, UserCfgParamNodeXPath, UserCfgParamPath );
      }catch(EAppConfigException ex1){
        // Oslaniam bo beda parametry domyslne
      }
    }
  }

  /**
   * Main file only; user parameters stay unavailable because the user directory is empty.
   */
  public TFileConfigParamController( String AppConfigFilePathXPath ) {
    FileName = AppConfigFilePathXPath;
    loadFile( FileName, locSections, MainTrailingCommentsTab );
    UserCfgParamPath = "";
  }

  /**
   * Wlacza/wylacza autocommit
   * Wlaczenie autocommit, gdy byl wylaczony, zapisuje plik
   * @param ABlock  - jezeli true wlacza autocommit
   *                - jezeli false wylacza autocommit
   */
  @Override
  public void setAutoCommit( boolean ABlock){
    // Saves only on the off-to-on transition, so changes made while auto-commit was off are
    // written once. Errors are printed and not rethrown.
    boolean oldValue;
    try {
      oldValue = isAutoCommit();
      super.setAutoCommit(ABlock);
      if( !oldValue && ABlock ){
        saveFile( FileName, locSections, MainTrailingCommentsTab );
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }          
  }
      
  /**
   * In each section whose name matches ignoring case, updates the first matching non-comment
   * parameter or appends a new one. If no section matches, a new section is created at the end.
   * Saves after the change when auto-commit is on.
   */
  @Override
  synchronized protected void writeParamAsStringImpl( String aSection, String aParamName, String AParamValue ) throws EAppConfigException{
    boolean located = false; 
    for( int secIdx = 0; secIdx < locSections.getSize(); secIdx++ ){
      if( locSections.getSection(secIdx).getName().compareToIgnoreCase(aSection) == 0 ){
        for( int pIdx = 0; pIdx < locSections.getSection(secIdx).ParamTab.size(); pIdx++ ){
          if( !locSections.getSection(secIdx).ParamTab.get(pIdx).IsComment && locSections.getSection(secIdx).ParamTab.get(pIdx).Name.compareToIgnoreCase(aParamName) == 0 ){
            locSections.getSection(secIdx).ParamTab.get(pIdx).Value = new String(AParamValue);
            located = true;
            break;
          }          
        }
        if( !located ){
          // try to add param to section
          locSections.getSection(secIdx).ParamTab.add( new Param(aParamName, AParamValue));  
        }
        if( isAutoCommit() ){
          saveFile( FileName, locSections, MainTrailingCommentsTab );
        }
        located = true;
      }
    }
    if( !located ){ // try to add new section
      locSections.addParam(aSection, new Param(aParamName, AParamValue));
      if( isAutoCommit() ){
        saveFile( FileName, locSections, MainTrailingCommentsTab );
      }
      located = true;
    }
  }

  /**
   * Reloads the main file when no sections are held, then returns the value or throws when the
   * parameter is absent.
   */
  @Override
  synchronized protected  String readParamAsStringImpl( String ASectionXPath, String AParamNodeXPath ) throws EAppConfigException{
    if( locSections.isEmpty() ) loadFile( FileName, locSections, MainTrailingCommentsTab );
    String result = locSections.getParamValueAsString(ASectionXPath, AParamNodeXPath);
    if( result == null ) throw new EAppConfigException("Nie znaleziono parametru: " + AParamNodeXPath);
    return result;
  };

  /**
   * Each user's file is read once, on first request, and later reads are served from the cache, so
   * later edits to that file are not seen. A missing file caches empty sections, and every lookup
   * for that user then throws.
   */
  @Override
  public String readUserParamAsString( String AUserName, String ASectionName, String AParamName ) throws EAppConfigException{
    TUserParamTab tab = null;
    if( UserCfgParamPath.length() == 0 ){
      throw new EAppConfigException("Plik parametr\u00f3w u\u017cytkownika nie zosta\u0142 zdefiniowany, odczyt niemo\u017cliwy");
    }
    
    for( int i = 0; i < UserParamsTab.size(); i++ ){
      if( UserParamsTab.get(i).UserName.compareToIgnoreCase(AUserName) == 0 ){
        tab = UserParamsTab.get(i);  
        break;
      }
    }
    
    if( tab == null ){
      tab = new TUserParamTab();
      tab.UserName = AUserName;
      loadFile(mkUserFileName(AUserName),tab.UserParamTab, tab.UserTrailingCommentsTab);
      UserParamsTab.add(tab);
    }
    
    // Ogarniam czy w tym pliku znajduje sie sekcja i parametr
    for( int sIdx = 0; sIdx < tab.UserParamTab.getSize(); sIdx++ ){
      if( tab.UserParamTab.getSection(sIdx).getName().compareToIgnoreCase(ASectionName) == 0 ) {
        for( int pIdx = 0; pIdx < tab.UserParamTab.getSection(sIdx).ParamTab.size(); pIdx++ ){
          if( !tab.UserParamTab.getSection(sIdx).ParamTab.get(pIdx).IsComment &&
              tab.UserParamTab.getSection(sIdx).ParamTab.get(pIdx).Name.compareToIgnoreCase(AParamName) == 0 ){
            String Val = new String( tab.UserParamTab.getSection(sIdx).ParamTab.get(pIdx).Value );
            return Val;
          }
        }
      }
    }
    

    throw new EAppConfigException("Nie znaleziono parametru: " + AParamName);
    
  }
  
  /**
   * Removes only the first matching non-comment parameter in the first section whose name matches,
   * and saves only when something was removed.
   */
  @Override
  public void removeParam( String ASectionName, String AParamName ) throws EAppConfigException{
    if( locSections.isEmpty() ) loadFile(FileName, locSections, MainTrailingCommentsTab);
    int secIdx = 0; 
    while( secIdx < locSections.getSize() ){
      if( locSections.getSection(secIdx).getName().compareToIgnoreCase(ASectionName) == 0 ){
        for( int pIdx = 0; pIdx < locSections.getSection(secIdx).ParamTab.size(); pIdx++ ){
          if( !locSections.getSection(secIdx).ParamTab.get(pIdx).IsComment && locSections.getSection(secIdx).ParamTab.get(pIdx).Name.compareToIgnoreCase(AParamName) == 0 ){
            locSections.getSection(secIdx).ParamTab.remove(pIdx);
            if( isAutoCommit() ){
              saveFile( FileName, locSections, MainTrailingCommentsTab );
            }
            return;            
          }
        }
        break;
      }
      secIdx++;
    }
  }

  
  /**
   * In the first matching section, removes every non-comment parameter whose name starts with the
   * mask, compared case-sensitively; mask "col" removes both "col1" and "colour". Saves when
   * auto-commit is on, even if nothing was removed.
   */
  @Override
  public void removeParamGroupByMask( String ASectionName, String AGroupMask ) throws EAppConfigException {
    if( locSections.isEmpty() ) loadFile(FileName, locSections, MainTrailingCommentsTab);
    int secIdx = 0; 
    while( secIdx < locSections.getSize() ){
      if( locSections.getSection(secIdx).getName().compareToIgnoreCase(ASectionName) == 0 ){
        for( int pIdx = 0; pIdx < locSections.getSection(secIdx).ParamTab.size(); pIdx++ ){
          if( !locSections.getSection(secIdx).ParamTab.get(pIdx).IsComment &&
              locSections.getSection(secIdx).ParamTab.get(pIdx).Name.startsWith(AGroupMask)){
            locSections.getSection(secIdx).ParamTab.remove(pIdx);
            // Steps back so the entry that moved into the freed slot is checked too.
            pIdx--;
          }          
        }
        break;
      }
      secIdx++;
    }
    if( isAutoCommit() ){
      saveFile( FileName, locSections, MainTrailingCommentsTab );
    }
    
  }
  
  /*
   * Zapisuje parametry do pliku
   */
  @Override
  public void commit() throws EAppConfigException{
    // Writes the file regardless of the auto-commit setting.
    saveFile( FileName, locSections, MainTrailingCommentsTab );
  }
  
  /**
   * Saves the in-memory sections next to the main file as backup.conf, or, if that exists, under
   * the first free name among backup0.conf, backup1.conf and so on. After 1000 tries it stops at
   * backup999.conf, which saveFile then overwrites.
   */
  @Override
  public void backupToFile( String AName ) throws EAppConfigException {
    File currF = new File( FileName );    
    String pp = currF.getPath();
    // Directory part of the path with its trailing separator; "/etc/app/main.conf" gives
    // "/etc/app/".
    String backupName = pp.substring( 0, pp.indexOf(currF.getName()) );
    backupName = backupName + "backup.conf";
    File bp = new File(backupName);    
    int b = 0;
    while( bp.exists() ){
      backupName = pp.substring( 0, pp.indexOf(currF.getName()) );
      backupName = backupName + "backup" + b + ".conf";
      bp = new File( backupName );
      b++;
      if( b == 1000 ) break;
    }
    this.saveFile(backupName,locSections, MainTrailingCommentsTab);
  }
  
}
