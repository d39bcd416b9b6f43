/*
 * Converts a loyalty rule struct with Polish field names into a new struct with English field
 * names, choosing the layout from the rule's Typ code. parseRule fills the fields common to all
 * rules and then hands the type-specific fields to one of two helpers:
 * createDefaultStructDiscountRule for most codes and createDefaultStructPointsRule for codes 12
 * and 13. Code 11 is built inline from its RegulaParam entries. Both the inline branch and the
 * points helper look for a RuleExtId119 among the RegulaParam entries, and small helpers remap
 * enumerated codes. The products table is chosen during the switch and attached last.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmLoyalty121Parser
{
  /**
   * Builds the output in one pass; Nazwa, the three date fields, RegulaId, TypKarty,
   * WersjaBazy_7_4_121, Typ and RegulaTowar are read for every rule, whatever its Typ.
   */
  public static UdrStruct parseRule(UdrStruct rule) throws UdrException
  {
    TBasicUdrStruct  result119 = new TBasicUdrStruct();
    result119.addStringValue("Name", rule.getFieldStringValue("Nazwa"));
    result119.addDateValue("Date1", rule.getFieldDateValue("DataCzasOd"));
    result119.addDateValue("Date2", rule.getFieldDateValue("DataCzasDo"));
    result119.addDateValue("LastUpdate", rule.getFieldDateValue("Zmiana"));
    // RegulaId is read as an integer but stored as its decimal text, e.g. 42 becomes "42".
    result119.addStringValue("RuleExtId", rule.getFieldIntegerValue("RegulaId").toString());
    result119.addIntegerValue("CardType", rule.getFieldIntegerValue("TypKarty"));
    result119.addIntegerValue("WersjaBazy_7_4_121", rule.getFieldIntegerValue("WersjaBazy_7_4_121"));
    // An empty Params table is added up front; code 11 later adds its filtered table under the
    // same name.
    result119.addTableValue("Params", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
    
    // Default products table; the points branches and codes 5000–5004 pick a different one before
    // it is attached at the end.
    UdrTable products = rule.getFieldTableValue("RegulaTowar");
    
    switch(rule.getFieldIntegerValue("Typ"))
    {
      // Typ 11 becomes Type 1, and its settings come from RegulaParam entries keyed by znaczenie
      // rather than from the rule's own columns.
      case 11: {
        result119.addIntegerValue("Type", 1);
        UdrTable params = rule.getFieldTableValue("RegulaParam");
        boolean changeOfCardBool = false;
        int iloLat = 0;
        INumber changeOfCardLimit = null;
        
        TBaseUdrTable newParams = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        
        // Each param entry is dispatched on znaczenie. Code 0 sets the flag from param1 == 1, code
        // 1 parses the limit from the param2 text, code 2 takes param1 as iloLat, and code 5 is
        // copied into the new table with an empty Param2. Any other code is dropped. If a code
        // repeats, the later entry wins for 0, 1 and 2, while every code 5 entry is kept.
        for(int i=0; i<params.getCount();i++){
          UdrStruct item = (UdrStruct)params.getValue(i);
          switch(item.getFieldIntegerValue("znaczenie")) {
          case  0:
            changeOfCardBool = item.getFieldIntegerValue("param1") == 1; 
            break; 
          case  1:
            changeOfCardLimit = TNumbersFactory.createNumber(item.getFieldStringValue("param2"));
            break;
          case  2:
            iloLat = item.getFieldIntegerValue("param1");
            break;
          case  5:
            TBasicUdrStruct newItem = new TBasicUdrStruct();
            newItem.addIntegerValue("Znaczenie", 5);
            newItem.addIntegerValue("Param1", item.getFieldIntegerValue("param1"));
            newItem.addStringValue("Param2", "");
            newParams.addElement(newItem);
            break;
          default:
            //Usuwamy niepotrzebny wpis
            break;
          }
        }
        
        // Number4 is set only when both the flag and the limit were found: entries {znaczenie 0,
        // param1 1} and {znaczenie 1, param2 "50"} give 50, while a flag of 0 or a missing limit
        // entry gives null.
        BigDecimal changeOfCard = changeOfCardBool && changeOfCardLimit!=null ? changeOfCardLimit.asBigDecimal() : null;

        result119.addIntegerValue("IsActive", rule.getFieldIntegerValue("Aktywny"));
        result119.addIntegerValue("Priority", null);
        // The numeric columns are permuted for this type: Number3→Number1, Number4→Number2,
        // Number2→Number3 and Number1→Number5, while Number4 takes the card-change limit.
        result119.addBigDecimalValue("Number1", rule.getFieldBigDecimalValue("Number3"));
        result119.addBigDecimalValue("Number2", rule.getFieldBigDecimalValue("Number4"));
        result119.addBigDecimalValue("Number3", rule.getFieldBigDecimalValue("Number2"));
        result119.addBigDecimalValue("Number4", changeOfCard);
        result119.addBigDecimalValue("Number5", rule.getFieldBigDecimalValue("Number1"));
        // Int3 holds a rounding code that replaceRoundoup shifts, e.g. 1 becomes 2.
        result119.addIntegerValue("Int1", replaceRoundoup(rule.getFieldIntegerValue("Int3")));
        result119.addIntegerValue("Int2", iloLat);
        result119.addIntegerValue("Int3", null);
        result119.addIntegerValue("Int4", rule.getFieldIntegerValue("Int4"));
        result119.addIntegerValue("Int5", null);
        result119.addIntegerValue("Branch", 0);
        result119.addStringValue("Str1", null);
        result119.addStringValue("Str2", null);
        result119.addTableValue("ExcludedAsort", rule.getFieldTableValue("regulaasort"));
        result119.addTableValue("Params", newParams);
        addAsPossibleRuleIdFromPcm119(result119, rule);
        break;
      }
      // Typ 12 and 13 become Type 2 and 3. The points helper stores a rewritten product table in
      // the result, and reading it back here keeps the final products line from replacing it with
      // the raw RegulaTowar table.
      case 12: {
        result119.addIntegerValue("Type", 2);
        createDefaultStructPointsRule(rule, result119);
        products = result119.getFieldTableValue("products");
        break;
      }
      case 13: {
        result119.addIntegerValue("Type", 3);
        createDefaultStructPointsRule(rule, result119);
        products = result119.getFieldTableValue("products");
        break;
      }            
      // These codes keep their raw Typ as Type via the discount helper. Priority null and Branch 0
      // are then added after the helper's Priorytet and Branch 1 entries.
      case 14: 
      case 15:
      case 17: 
        createDefaultStructDiscountRule(rule, result119);
        result119.addIntegerValue("Priority", null);
        result119.addIntegerValue("Branch", 0);
        break;
              
      // As above, but only Priority is re-added, so Branch keeps the helper's value of 1.
      case 100: 
      case 101: 
      case 102: 
      case 103: 
      case 104: 
      case 105: 
      case 106: 
      case 107: 
      case 108: 
      case 109: 
      case 110: 
      case 111: 
      case 112: 
        createDefaultStructDiscountRule(rule, result119);
        result119.addIntegerValue("Priority", null);
        break;

      // Besides the discount layout, these codes carry regulaasort as ExcludedAsort and
      // RegulaAsortProg as ReleaseAsort.
      case 1010:
      case 1110:
      case 1111:
      case 1120:
      case 1121:
      case 1500:
        createDefaultStructDiscountRule(rule, result119);
        result119.addTableValue("ExcludedAsort", rule.getFieldTableValue("regulaasort"));
        result119.addTableValue("ReleaseAsort", rule.getFieldTableValue("RegulaAsortProg"));
        break;
      case 1020:
        createDefaultStructDiscountRule(rule, result119);
        result119.addTableValue("ReleaseAsort", rule.getFieldTableValue("RegulaAsortProg"));
        break;
      case 1030:
        createDefaultStructDiscountRule(rule, result119);
        result119.addTableValue("ExcludedAsort", rule.getFieldTableValue("regulaasort"));
        break;
      // For these codes the products table is taken from RegulaKod instead of RegulaTowar.
      case 5000: 
      case 5001: 
      case 5002: 
      case 5003: 
      case 5004: 
        createDefaultStructDiscountRule(rule, result119);
        products = rule.getFieldTableValue("RegulaKod");
      // Any code not listed keeps its raw Typ and gets the discount layout.
      default:
        createDefaultStructDiscountRule(rule, result119);
        break;
    }
    
    result119.addTableValue("products", products);
    
    return result119;
  }

  /**
   * Fills the generic layout used by most rule types. Numeric, integer and string columns are
   * copied under the same names, Type is the raw Typ, Number5 and Int5 are null, Branch is 1, and
   * RegulaParam is attached unchanged as params.
   */
  private static void createDefaultStructDiscountRule(UdrStruct rule, TBasicUdrStruct result119) throws UdrException
  {
    // The shop-level flag can only narrow activity: if Aktywny is 1 and RegulaSklepAktywny exists,
    // that field decides; an Aktywny of 0 stays 0.
    int isActive = rule.getFieldIntegerValue("Aktywny");
    if(isActive == 1 && rule.hasField("RegulaSklepAktywny")) {
        isActive = rule.getFieldIntegerValue("RegulaSklepAktywny");
    }
    result119.addIntegerValue("Priority", rule.getFieldIntegerValue("Priorytet"));
    result119.addIntegerValue("IsActive", isActive);
    result119.addIntegerValue("Type", rule.getFieldIntegerValue("Typ"));
    result119.addBigDecimalValue("Number1", rule.getFieldBigDecimalValue("Number1"));
    result119.addBigDecimalValue("Number2", rule.getFieldBigDecimalValue("Number2"));
    result119.addBigDecimalValue("Number3", rule.getFieldBigDecimalValue("Number3"));
    result119.addBigDecimalValue("Number4", rule.getFieldBigDecimalValue("Number4"));
    result119.addBigDecimalValue("Number5", null);
    result119.addIntegerValue("Int1", rule.getFieldIntegerValue("Int1"));
    result119.addIntegerValue("Int2", rule.getFieldIntegerValue("Int2"));
    result119.addIntegerValue("Int3", rule.getFieldIntegerValue("Int3"));
    result119.addIntegerValue("Int4", rule.getFieldIntegerValue("Int4"));
    result119.addIntegerValue("Int5", null);
    result119.addIntegerValue("Branch", 1);
    result119.addStringValue("Str1", rule.getFieldStringValue("Str1"));
    result119.addStringValue("Str2", rule.getFieldStringValue("Str2"));
    result119.addTableValue("params", rule.getFieldTableValue("RegulaParam"));
  }

  /**
   * Fills the points layout. Only Number1 and Int4 are copied from the rule, the other generic
   * columns are null, and Branch is 0. Each RegulaTowar row is merged with a remapped Znaczenie
   * and the result is stored as products.
   */
  private static void createDefaultStructPointsRule(UdrStruct rule, TBasicUdrStruct result119) throws UdrException
  {
    UdrTable products = rule.getFieldTableValue("RegulaTowar");       
    TBaseUdrTable addProductData = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    for(int i=0; i<products.getCount();i++){
      UdrStruct product = (UdrStruct)products.getValue(i);
      TBasicUdrStruct addProductStruct = new TBasicUdrStruct();
      addProductStruct.addIntegerValue("Znaczenie", 
          replaceZnaczenie(product.getFieldIntegerValue("znaczenie")));
      // combineUdrStruct joins the source product row with the one-field struct, so the product's
      // own fields travel together with the new Znaczenie.
      addProductData.addElement(UdrFactory.combineUdrStruct(product, addProductStruct));
    }
    
    result119.addTableValue("products",  addProductData);
    result119.addIntegerValue("IsActive", rule.getFieldIntegerValue("Aktywny"));
    result119.addIntegerValue("Priority", null);
    result119.addBigDecimalValue("Number1", rule.getFieldBigDecimalValue("Number1"));
    result119.addBigDecimalValue("Number2", null);
    result119.addBigDecimalValue("Number3", null);
    result119.addBigDecimalValue("Number4", null);
    result119.addBigDecimalValue("Number5", null);
    result119.addIntegerValue("Int1", null);
    result119.addIntegerValue("Int2", null);
    result119.addIntegerValue("Int3", null);
    result119.addIntegerValue("Int4", rule.getFieldIntegerValue("Int4"));
    result119.addIntegerValue("Int5", null);
    result119.addIntegerValue("Branch", 0);
    result119.addStringValue("Str1", null);
    result119.addStringValue("Str2", null);
    addAsPossibleRuleIdFromPcm119(result119, rule); 
  }

  /**
   * Maps znaczenie 0 to 1 and passes every other value through, e.g. 0→1 and 3→3.
   */
  private static Integer replaceZnaczenie(int znaczenie)
  {
    if(znaczenie == 0){
      znaczenie = 1;
    }
    return  znaczenie;
  }

  /**
   * Finds the first RegulaParam entry with znaczenie 4 and stores its param1 as text under
   * RuleExtId119. Later matches are ignored, and with no match the field is not added at all.
   */
  private static void addAsPossibleRuleIdFromPcm119(TBasicUdrStruct result, UdrStruct rule) throws UdrException
  {
    UdrTable regParams = rule.getFieldTableValue("RegulaParam");
    for(int i=0; i<regParams.getCount();i++){
      UdrStruct regParam = (UdrStruct)regParams.getValue(i);
      if(regParam.getFieldIntegerValue("znaczenie") == 4) {
        result.addStringValue("RuleExtId119", String.valueOf(regParam.getFieldIntegerValue("param1")));
        return;
      }
    }
  }  
  
  /**
   * Shifts the known rounding codes 0, 1 and 2 up by one. Any other input, e.g. 7 or -1, yields 0,
   * which the trailing comment marks as no rounding.
   */
  private static int replaceRoundoup(int roundoup)
  {
    switch(roundoup){
    case 0 : return 1;// zaokr matematyczne
    case 1 : return 2;// zaokr w góre
    case 2 : return 3;// zaokr w dól
    }
    return 0;// bez zaokraglania
  }

}
