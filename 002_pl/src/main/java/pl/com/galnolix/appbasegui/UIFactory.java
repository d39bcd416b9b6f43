/*
 * Supplies Swing helpers for the GUI: a length-limited text document and a registry of monitoring
 * operation types for GUI actions. getTextFieldLimit hands out a PlainDocument that rejects
 * over-long inserts. TMonUIOperationTypes fills shared static fields and a shared list when
 * initialize runs, and other monitoring definitions can be appended to that list.
 */
package pl.com.galnolix.appbasegui;

import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;

public class UIFactory {
  public static PlainDocument getTextFieldLimit(int limit) {
    return new JTextFieldLimit( limit );
  };
  
  
  // Document that ignores inserts which would exceed the character limit
  private static class JTextFieldLimit extends PlainDocument {
    private int limit;
    private boolean toUppercase = false;
    
    JTextFieldLimit(int limit) {
       this.limit = limit;
    };
    
   JTextFieldLimit(int limit, boolean toUppercase) {
       this.limit = limit;
     this.toUppercase = toUppercase;
    };
    
   /**
    * The whole insert is dropped, not truncated: with limit 5 and 3 characters present, pasting
    * "abc" gives 6 > 5, so nothing is inserted and no error is raised.
    */
   public void insertString( int offset, String  str, AttributeSet attr ) throws BadLocationException {
           if ( str == null ) {
             return;
           }
 
           if ( ( getLength() + str.length() ) <= limit ) {
             if ( toUppercase ){
               str = str.toUpperCase();
             }
             super.insertString( offset, str, attr );
           };
     };
  };

 
    
  public static class TMonUIOperationTypes
    implements  TMonConstants.IMonOperationTypes {
    
    static public IMonTypeDef showErrorMessage;
    static public IMonTypeDef showInfoMessage;
    static public IMonTypeDef showPanelInDialog;
    static public IMonTypeDef showQuestionAnswer;
    
    static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();
    
    /**
     * Every construction reruns initialize, which creates the four definitions anew, replaces the
     * static fields and appends them to the shared operTypes list again, so the list grows with
     * each instance.
     */
    public TMonUIOperationTypes() {
      initialize();
    }
    
    static void initialize() {
      TMonConstants.TMonCategories category = new TMonConstants.TMonCategories();
      
      showErrorMessage = TFactoryMonitoring.createOperation(100001, "Wyświetlenie okna z błędem", "GUI", Messages.getInstance().getString("UIFactory.Wyswietlenie_okna_z_bledem"), category.LNG_GUI, null);
      operTypes.add(showErrorMessage);
      showInfoMessage = TFactoryMonitoring.createOperation(100002, "Wyświetlenie okna z informacją", "GUI", Messages.getInstance().getString("UIFactory.Wyswietlenie_okna_z_informacja"), category.LNG_GUI, null);
      operTypes.add(showInfoMessage);
      showPanelInDialog = TFactoryMonitoring.createOperation(100003, "Pokazanie panelu w oknie dialogowym", "GUI", Messages.getInstance().getString("UIFactory.Pokazanie_panelu_w_oknie_dialogowym"), category.LNG_GUI, null);
      operTypes.add(showPanelInDialog);
      showQuestionAnswer = TFactoryMonitoring.createOperation(100006, "Udzielenie odpowiedzi przez użytkownika w oknie z pytaniem", "GUI", Messages.getInstance().getString("UIFactory.Udzielenie_odpowiedzi_przez_uzytkownika_w_oknie_z_pytaniem"), category.LNG_GUI, null);
      operTypes.add(showQuestionAnswer);
      
    }
    
    /**
     * Returns a new array built from the list, so changes to the array do not alter operTypes.
     */
    public IMonTypeDef[] getOperationTypes(){
      return operTypes.toArray(new IMonTypeDef[ operTypes.size() ]);
    }
    
    /**
     * Only entries whose type is OperationType are kept; other kinds are skipped without notice,
     * and duplicates are not filtered.
     */
    public void addOperationTypes( IMonTypeDef[] types ){
      for ( IMonTypeDef t : types ){
        if ( t.getType() == IMonTypeDef.EType.OperationType ){
          operTypes.add(t);
        }
      }
    }
  }
  
    
}
