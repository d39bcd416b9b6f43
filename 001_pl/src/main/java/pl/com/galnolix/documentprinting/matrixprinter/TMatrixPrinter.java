package pl.com.galnolix.documentprinting.matrixprinter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Wysyłanie danych dokumentu w czystym tekście do drukarki igłowej
 */
public class TMatrixPrinter {
  
  private final String cfgPortName;
  private final byte[] seqInitPrinter;
  private final byte[] seqNormal;  
  private final byte[] seqCondensed;
  private final byte[] seqDoubleWidth;
  private final byte[] seqBold;  
  private final byte[] seqCarriageReturn;
  private final byte[] seqNextLine;  
  private final byte[] seqNextPage;
  private final byte[] seqOpenDrawer;
  private final TTools.PlCharSet cfgCharSet;
  private final int cfgLinesPerPage;
  private final IEventJournal log;
  
  private OutputStream prn = null;
  private TMatrixFormatSection secNotFirstPageHeader = null;
  private TMatrixFormatSection secPageFooter = null;
  private TMatrixFormatSection secTableHeader = null;
  private int currentPageNo = 1;
  private String currentCopyName = "";
     
  public TMatrixPrinter( ISIngleSectionConfigParams params, IEventJournal eventJournal ) {
    this.log = EventJournalFactory.createTypeDependentEventJournal("PRN", eventJournal);
        
    this.cfgPortName = params.readParamAsStringWithDefault("Port", "LPT1");
    this.cfgLinesPerPage = params.readParamAsIntWithDefault("LinesPerPage", 59);
    
    this.seqNormal = params.readParamAsByteTabWithDefault("SeqNormal", new byte[] { (byte)0x12,(byte)0x1B, (byte)0x74, (byte)0x01,(byte)0x1B,(byte)0x36,(byte)0x1B,(byte)0x46});
    this.seqCondensed = params.readParamAsByteTabWithDefault("SeqCondensed", new byte[] { (byte)0x1B, (byte)0x78, (byte)0x00, (byte)0x1B, (byte)0x0F});
    this.seqDoubleWidth = params.readParamAsByteTabWithDefault("SeqDoubleWidth", new byte[] { (byte)0x0E });
    this.seqBold = params.readParamAsByteTabWithDefault("SeqBold", new byte[] { (byte)0x1B, (byte)0x45 });
    this.seqCarriageReturn = params.readParamAsByteTabWithDefault("SeqCarriageReturn", new byte[] { (byte)0x0D });    
    this.seqNextLine = params.readParamAsByteTabWithDefault("SeqNextLine", new byte[] { (byte)0x0A });
    this.seqNextPage = params.readParamAsByteTabWithDefault("SeqNextPage", new byte[] { (byte)0x0C });
    this.seqInitPrinter = params.readParamAsByteTabWithDefault("SeqInitPrinter", new byte[] { (byte)0x0D });
    // The default is an empty sequence, so "@XW@" sends nothing until a drawer sequence is
    // configured.
    this.seqOpenDrawer = params.readParamAsByteTabWithDefault("SeqOpenDrawer", new byte[0]);  // np. [0x1B,0x70,0x00,0x19,0x7D]
    
    String strCfgCharset = params.readParamAsStringWithDefault("Charset", TTools.PlCharSet.LATINII.toString());
    TTools.PlCharSet _charset;
    try {
      // An unknown charset name does not stop construction. It falls back to ASCII and logs the
      // error.
      _charset = TTools.PlCharSet.valueOf(strCfgCharset);
    } catch (IllegalArgumentException e) {
      log.logEvent(Level.SEVERE, "Nieprawidłowa strona kodowa: " + strCfgCharset);
      _charset = TTools.PlCharSet.ASCII;
    }
    this.cfgCharSet = _charset;
  }
    
  /**
   * Wydrukuj dokument
   */
  public void printDocument( TMatrixFormat format, IDocumentPrintData data ) throws EDocumentPrintingException {
    try {
      for (int copyNo=0; copyNo<format.getCopies().length; copyNo++) {  // kopie dokumentu
        int currentLine = 0;  // numer aktualnie drukowanej linii 
        // The page number and copy name are reset for each copy, because "PageNo" and "CopyName"
        // read these fields.
        currentPageNo = 1;
        currentCopyName = format.getCopies()[copyNo];
        for (TMatrixFormatSection section:format.getSections() ) { // poszczegolne sekcje dokumentu
          switch(section.getSectionType() ) {
            case Basic : { // formatka podstawowa, nie w sekcji powtarzalnej
              int rep = data.getSectionRepetitionY(section.getSectionName());  // czy optional?
              if( rep != 0 ) {
                currentLine = checkForFreePlace(currentLine, section.getLines().length, data);
                // Index -1 makes getField use the non-repeatable data.getField.
                printSection(section, -1, data);
                currentLine = currentLine+section.getLines().length; 
              }
            } break;
            case NotFirstPageHeader : { // nagłówek drukowany na kolejnych stronach
              // Page header and footer sections are only registered here, not printed. They apply
              // to page breaks that happen after this point in the section order. These fields are
              // not reset between copies or documents.
              secNotFirstPageHeader = section;
            } break;
            case PageFooter : { // podstawka
              secPageFooter = section;
            } break;
            case TableHeader : { // nagłówek sekcji powrtarzalnej (tabeli)
              int rep = data.getSectionRepetitionY(section.getSectionName());  // czy optional?
              if( rep != 0 ) {
                currentLine = checkForFreePlace(currentLine, section.getLines().length, data);
                printSection(section, -1, data);
                currentLine = currentLine+section.getLines().length;
              }
              // The header is remembered even when it was not printed (rep == 0). Later page
              // breaks inside the table still repeat it.
              secTableHeader = section;
            } break;
            case TableLine : { // wiersz tabeli
              int rep = data.getSectionRepetitionY(section.getSectionName());  
              for(int i=0; i<rep; i++ ) {
                currentLine = checkForFreePlace(currentLine, section.getLines().length, data);
                printSection(section, i, data);
                currentLine = currentLine+section.getLines().length;
              }
            } break;
            case TableFooter : { // podsumowanie sekcji powtarzalnej (tabeli)
              // The table header is cleared before the footer's own space check. A page break
              // forced by the table footer therefore does not repeat the table header.
              secTableHeader = null;  // usun naglowek tabeli
              int rep = data.getSectionRepetitionY(section.getSectionName());  
              if( rep != 0 ) {
                currentLine = checkForFreePlace(currentLine, section.getLines().length, data);
                // The table footer is printed with record index 0, so its fields are read as
                // repeatable data from the first record.
                printSection(section, 0, data);
                currentLine = currentLine+section.getLines().length;
              }
            } break;
          }
        }
        // wysunięcie kartki na koniec do oderwania
        printLineFormatted("@XP@"); 
      }
    } finally {
      // The port is always closed, even after a printing error. The next sendLine reopens it and
      // sends the init sequences again.
      closePrinter();
    }
  }
  
  /**
   * Wysłanie poleceia otwarcia szuflady na drukarce igłowej
   */
  public void openDrawer() {
    try {
      printLineFormatted("@XW@");          
    } catch (EDocumentPrintingException ex) {
      log.logEvent(Level.SEVERE, "Błąd przy próbie otwarcia szuflady na drukarce igłowej", ex);
    } finally {
      closePrinter();
    }
  }

  /**
   * Zwolnienie zasobów związanych z drukarką
   */
  public void dispose() {
  }
  
  /**
   * Inicjuj drukarkę (wyślij kody specjalne ustawiające odpowiedni font).
   */
  private void initPrinter() throws EDocumentPrintingException {
    try {
      // The port name is opened as a plain file, for example "LPT1". The stream is opened lazily
      // on the first send and reused until closePrinter.
      this.prn = new FileOutputStream(cfgPortName);
      // inicjalizacja drukarki
      sendLine(TTools.strLSBBytes(seqInitPrinter));
      // Normal mode is sent after the init sequence, so every document or drawer command starts in
      // normal print mode.
      sendLine(TTools.strLSBBytes(seqNormal));  // ustawienia drukarki


    } catch( Exception e ) {
      throw new EDocumentPrintingException("Błąd otwarcia portu drukarki: "+cfgPortName, e);
    }
  }

  /**
   * Zamykanie połączenia z drukarką
   */
  private void closePrinter() {
    if( prn!=null ) {
      try {
        prn.close();
        // prn is cleared only after a successful close. If close fails, the old stream stays
        // assigned and sendLine will not reopen the port.
        prn = null;
      } catch( IOException e ) {
        log.logEvent(Level.WARNING, "Błąd podczas zamykania portu drukarki", e);
      }
    }    
  }
  
  /**
   * Wysyłanie sekwencji do drukarki
   */
  private void sendLine(String seq) throws EDocumentPrintingException {
    // Every send goes through this check, so the first line of a job implicitly opens and
    // initialises the printer.
    if( prn==null ) {
      this.initPrinter();
    }
    try { 
      byte[] bytes = TTools.strLSBBytes(seq);
      prn.write(bytes);
      // Flushing after each line pushes data to the port immediately, rather than only when the
      // stream is closed.
      prn.flush();
    } catch( IOException e ) {
      throw new EDocumentPrintingException(e.getMessage(), e);
    }
   }
  
  /**
   * Wysyłanie linii do drukarki. W treści przekazywanej sekwencji można
   * umieścić swoje komendy drukarki. W razie potrzeby wykonywane jest kodowanie 
   * znaków PL.
   */
  private void printLineFormatted( String line ) throws EDocumentPrintingException {
    sendLine(this.replaceSeqences(line) );
  }  
  
  /**
   * Wysyłanie linii do drukarki. W treści przekazywanej sekwencji można
   * umieścić swoje komendy drukarki. W razie potrzeby wykonywane jest kodowanie 
   * znaków PL.
   */
  private void printLineFormatted( String line, String sectionName, int sectionRecNo, IDocumentPrintData data) throws EDocumentPrintingException {
    sendLine(this.replaceSeqences(this.replaceDynamicFields(line, sectionName, sectionRecNo, data)));
  }
  
  /**
   * Sprawdzenie czy jest miejsce na wydrukowanie kolejnego elementu sekcji (wiersza) i podstawki.
   * Jeśli nie to następna strona oraz tzw. podstawka.
   * Zwraca numer linii na kótrej można zacząć drukować sekcję 
   * (zazwyczaj powtórzy to co w podstawce i/lub typowym nagłówku).
   */
  private int checkForFreePlace( int currentLine, int linesNeeded, IDocumentPrintData data ) throws EDocumentPrintingException {
    int l = currentLine;
    // A new page is started when the block plus the page footer would not fit. For example, with
    // 59 lines per page and a 3-line footer, a 2-line row at line 55 needs 55+2+3=60 > 59, so it
    // moves to the next page.
    if( (l + linesNeeded + (secPageFooter==null? 0:secPageFooter.getLines().length)) > cfgLinesPerPage ) { // jeśli nie ma miejsca na drukowanie kolejnego w wiersza i podstawki to rozpocznij nową stronę i dodaj ewentualne sekcja nagłówka, nagłówka sekcji tabeli i powtórki podstawki
      l = nextPage(currentLine, data);
    }
    return l;
  }

  /**
   * Drukowanie sekcji
   */
  private void printSection( TMatrixFormatSection section, int sectionRecNo, IDocumentPrintData data ) throws EDocumentPrintingException {
    for(String line : section.getLines()) {
      printLineFormatted(line, section.getSectionName(), sectionRecNo, data);
    }    
  }

  /**
   * Nowa strona: dodawanie ewentualnego nagłówka oraz podstawki.
   * Zwraca numer linii na kótrej można zacząć drukować sekcję 
   * (zazwyczaj powtórzy to co w podstawce i/lub typowym nagłówku).
   */
  private int nextPage( int currentLine, IDocumentPrintData data ) throws EDocumentPrintingException {
    int l = currentLine;
    // Without a footer, no padding is done. The form feed alone finishes the page.
    if( secPageFooter!=null ) {  // podstawka
      // Empty lines are fed until the footer ends exactly on the last line of the page. With 59
      // lines and a 3-line footer, this stops at line 56.
      while( (l+secPageFooter.getLines().length) < cfgLinesPerPage ) {
        printLineFormatted("@XL@"); 
        l++;
      }
      this.printSection(secPageFooter, -1,  data);
    }
    printLineFormatted("@XP@");  // przewijanie do nowej strony
    l = 0;
    currentPageNo++;
    
    if( secNotFirstPageHeader!=null ) {  // nagłówek dla kolejnych stron
      // The returned line count includes the repeated headers, so the caller keeps counting below
      // them.
      l = l+secNotFirstPageHeader.getLines().length;
      printSection(secNotFirstPageHeader, -1, data);
    }
    if( secTableHeader!=null ) {  // nagłówek sekcji powtarzłanej (tabeli)
      l = l+secTableHeader.getLines().length;
      printSection(secTableHeader, -1, data);      
    }
    return l;
  }

  /**
   * Zastąpienie pól dynamicznych (@T[L/R/C],dlugosc,'pole1' [+ 'pole2'] ...@) podstawionymi wartościami
   */
  private String replaceDynamicFields( String seq, String sectionName, int sectionRecNo, IDocumentPrintData data) {
    StringBuilder sb = new StringBuilder(seq);
    this.replaceDynamicField(sb, "@TL,", sectionName, sectionRecNo, data);
    this.replaceDynamicField(sb, "@TR,", sectionName, sectionRecNo, data);
    this.replaceDynamicField(sb, "@TC,", sectionName, sectionRecNo, data);
    return sb.toString();
  }
  
  /**
   * Zastąpienie pol dynamicznych podanego typu. Pole kończy się znakiem @.
   */
  private void replaceDynamicField(StringBuilder sb, String dynFieldName, String sectionName, int sectionRecNo, IDocumentPrintData data ) {
    // The loop runs until no marker of this type remains. Each pass replaces the first occurrence.
    while(sb.toString().contains(dynFieldName)) {
      int pos = sb.indexOf(dynFieldName);
      String field = "";
      // znajdz koniec pola dynamicznego
      for( int i=pos+1; i<sb.length(); i++ ) {
        if( sb.charAt( i ) == '@' ) {
          field = sb.substring(pos, i+1);
          break;
        }
      }
      // If no closing "@" exists, only the marker itself is replaced. createTxtField then fails on
      // it and returns the error text, so the loop still ends.
      if( field.length()==0 ) field = dynFieldName;
      String txtField = createTxtField(field, sectionName, sectionRecNo, data);
      sb.delete(pos, pos+field.length());
      sb.insert(pos, txtField);
    }    
  }
  
  /**
   * Podstawienie zmiennych Wielostringowych pola (@T[L/R/C],dlugosc,'pole1' [+ 'pole2'] ...@)  
   * L = do lewej, R = do prawej, C = centrowanie (nie jest oddrukowywane w polu).
   */
  private String createTxtField( String field, String sectionName, int sectionRecNo, IDocumentPrintData data ) {
    try {
      if( !(field.startsWith("@") && field.endsWith("@")) ) throw new Exception();

      // wytnij tresc oraz podziel ja na podstawowe elementy
      String content = field.substring(1,field.length()-1);  // wytnij '@' z początku i końca
      // Quoted commas (',') are masked before splitting on ",". A constant like ',' inside the
      // field therefore does not break the expected 3-part layout: type, width, expression.
      content = content.replace("','", "@separator@"); // okrojenie problemu: ','+...+','
      String[] tmp = TTools.strSplit(content, ",");
      // Any other part count is treated as a malformed field. The catch below then returns "Błąd!"
      // in place of the field.
      if( tmp.length!=3 ) throw new Exception();
      int fWidth = Integer.valueOf(tmp[1].trim());
      // The expression is split on "+" to concatenate quoted constants and variable names. Masked
      // commas are restored first.
      tmp = TTools.strSplit(tmp[2].trim().replace("@separator@", "','"), "[+]");

      String str = "";
      
      if( tmp.length==1 ) {
        str = tmp[0].trim();
        if( str.startsWith("'") && str.endsWith("'") ) { // Wyrazenie staloznakowe
          str = str.substring(1, str.length()-1);
        } else { // nazwa zmiennej (z poziomu kodu)
          str = getField(data, sectionName, str, sectionRecNo);
        }
      } else {
        StringBuilder _sb = new StringBuilder();;
        for(String _field : tmp ) {
          _field = _field.trim();
          if( _field.startsWith("'") && _field.endsWith("'") ) { // Wyrazenie staloznakowe
            _sb.append(_field.substring(1, _field.length()-1));
          } else { // nazwa zmiennej (z poziomu kodu)
            _sb.append(getField(data, sectionName, _field, sectionRecNo));
          }
        }
        str = _sb.toString();
      }

      // wytnij nadmiarowe znaki jesli potrzeba
      str = TTools.strMax(str, fWidth);

      // wyrównaj tekst do lewej / prawej    
      if( field.startsWith("@TL") ) {
        str = TTools.strMinMax(str, fWidth, fWidth, ' ');
      } else if( field.startsWith("@TR") ) {
        while(str.length()<fWidth) str = " "+str;
      } else if( field.startsWith("@TC") ) {
        int pr = fWidth - str.length();
        if( pr>0 ) {
          // With centring, the smaller half of the padding goes on the right and the rest on the
          // left. For example, width 7 and text "abc" gives 2 spaces right and 2 left, while width
          // 8 gives 2 right and 3 left.
          for(int i=0; i<(pr/2); i++) str = str+" ";
          while(str.length()<fWidth) str = " "+str;
        }
      }

      return str;
    } catch(Throwable th) {
      // Any failure, including a bad width number or a data source error, is logged with the field
      // context. The line still prints with "Błąd!" in place of the field.
      String msg = String.format("Błąd podstawienia zmiennej na wydruku.\nField: %s, Section: %s, LineNo: %d\n%s",
                                 field, sectionName, sectionRecNo, th.getMessage());
      log.logEvent(Level.SEVERE, msg, th);
      return "Błąd!";
    }
  }

  /**
   * Pobranie wartości pola ze specjalnego źródła:
   * - PageNo = numer bieżącej strony
   * - CopyName = nazwa aktualnie drukowanej kopii
   */
  private String getField( IDocumentPrintData data, String sectionName, String fieldName, int sectionRecNo ) {
    if( fieldName.equals("PageNo") ) {
      return String.valueOf(currentPageNo);
    } else if( fieldName.equals("CopyName") ) {
      return currentCopyName;
    } else {
      // A negative record index means the section is not repeatable, so its fields come from the
      // plain getField.
      if (sectionRecNo < 0) {
        return data.getField(sectionName, fieldName);
      } else {
        return data.getFieldRepeatable(sectionName, sectionRecNo, 0, fieldName);
      }
    }
  }

  /**
   * Zastąpienie sekwencji kontrolnych odpowiednimi ciągami "drukującymi".
   * Zakłada się, że sekwencja kontrolna zaczyna się znakiem specjalnym @ (a kończy @)
   */
  private String replaceSeqences( String line ) {
    // Polish characters are converted before the control codes are expanded. This way the raw
    // bytes inserted for "@X?@" and "@H..@" are never passed through the code page conversion.
    String tmp = this.convertPl(line);        
    
    if( tmp.contains("@XN@") ) tmp = tmp.replace("@XN@", TTools.strLSBBytes(this.seqNormal));
    if( tmp.contains("@XC@") ) tmp = tmp.replace("@XC@", TTools.strLSBBytes(this.seqCondensed));
    if( tmp.contains("@XD@") ) tmp = tmp.replace("@XD@", TTools.strLSBBytes(this.seqDoubleWidth));
    if( tmp.contains("@XB@") ) tmp = tmp.replace("@XB@", TTools.strLSBBytes(this.seqBold));
    if( tmp.contains("@XR@") ) tmp = tmp.replace("@XR@", TTools.strLSBBytes(this.seqCarriageReturn));
    if( tmp.contains("@XL@") ) tmp = tmp.replace("@XL@", TTools.strLSBBytes(this.seqNextLine));
    if( tmp.contains("@XP@") ) tmp = tmp.replace("@XP@", TTools.strLSBBytes(this.seqNextPage));
    if( tmp.contains("@XW@") ) tmp = tmp.replace("@XW@", TTools.strLSBBytes(this.seqOpenDrawer));
    
    // zamiana podanych kodow hex @Hxy@
    int pos = tmp.indexOf("@H");
    while( pos >= 0 ) {
      // The "@Hxy@" code is five characters: "@H", two hex digits at pos+2 and pos+3, and the
      // closing "@" at pos+4. For example, "@H1B@" becomes the single character 0x1B. Any other
      // text after "@H", such as "jan@Hotmail.com", is left as it is.
      if( pos+4 < tmp.length() && tmp.charAt(pos+4) == '@'
          && Character.digit(tmp.charAt(pos+2), 16) >= 0 && Character.digit(tmp.charAt(pos+3), 16) >= 0 ) {
        StringBuilder sb = new StringBuilder(tmp);
        String hex = tmp.substring(pos+2, pos+4);
        char c = (char)Integer.valueOf(hex, 16).intValue();
        sb.delete(pos, pos+5);
        sb.insert(pos, c);
        tmp = sb.toString();
      }
      pos = tmp.indexOf("@H", pos+1);
    }
        
    return tmp;
  }

  /**
   * Konwersja stron kodowych jeśli wymagane
   */
  private String convertPl( String str ) {
    return TTools.convertPl(str, TTools.PlCharSet.UTF8, cfgCharSet);
  }
  

}
