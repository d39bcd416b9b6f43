/*
 * Keeps customer loyalty point balances and loyalty rule definitions in the database. A balance is
 * one token of the semicolon-separated Kontrahent.Rezerwa1 text: dekodujIloscPunktow reads it,
 * zakodujPunkty writes it back, and the point-adding methods wrap them in a select followed by an
 * update, releasing the connection in finally when asked. Rules are XML documents cut into
 * 255-character chunks and stored as Konfig rows named Rule_<counter>_<part> under an active or a
 * deleted group. readLoyaltyPointsRules joins the chunks and parses them through the nested
 * TQXmlNode tree into UdrStruct objects, while writeRuleToDatabase turns a UdrStruct back into XML
 * chunks. The counter helpers pick free counters and find a rule's current counter by its RuleId.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.TreeMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmLoyalty {

    /**
     * Small XML tree used for rule text: each node has a tag name, a text value and a list of
     * child nodes. A parsed node has either a value or children, and toXmlDef writes the children
     * when there are any, else the value. Tags must be bare names with no attributes or
     * self-closing form, and the first matching closing tag ends an element, so an element must
     * not contain a descendant of the same name.
     */
    private static class TQXmlNode 
    {
    	/**
    	 * Child list typed as Object; every element is a TQXmlNode and is cast back on each read.
    	 */
    	private ArrayList< Object >  Nodes;
    	private String Value;
    	private String Name;
    	
    	/**
    	 * Starts empty through clear(), so Name, Value and Nodes are never null after
    	 * construction.
    	 */
    	TQXmlNode() {
    		clear();
    	}
    	
    	/**
    	 * Tells a nested element from plain text: true only when the text has a '<', a '>' and a
    	 * closing tag for the first tag name. For example "<A>1</A><B>2</B>" gives true and
    	 * "12.50" gives false.
    	 */
    	boolean isXml( final String Value ) {
            int TagStartPos = Value.indexOf( "<" );
            int TagEndPos = Value.indexOf( ">" );
            if(( TagStartPos != -1 ) && ( TagEndPos != -1 ) ) {
                String TagName = Value.substring( TagStartPos + 1, TagEndPos );
                int EndTagPos = Value.indexOf( new String("</") + TagName + ">" );
                return EndTagPos != -1;
            } else {
                return false;
            }
    	}
    	
    	int getCount() {
    		return Nodes.size();
    	}
    	
    	/**
    	 * Deep copy: clears this node, then copies name and value and recursively copies each
    	 * child, so the copy shares no child node with the source and later edits to either tree
    	 * do not reach the other.
    	 */
    	void assign( TQXmlNode Node ) {
    		clear();
    		Name = Node.Name;
    		Value = Node.Value;
            for( int Kk = 0; Kk < Node.Nodes.size(); Kk++ ) {
            	TQXmlNode tmp = new TQXmlNode();
            	tmp.assign((TQXmlNode) Node.Nodes.get( Kk ));
            	Nodes.add( tmp );
            }
    	}
    	
        void clear() {
        	Value = "";
        	Name = "";
        	Nodes = new ArrayList<Object>();
        }
        
        /**
         * Parses the first element of the text into this node and returns the trimmed text after
         * its closing tag, which lets a caller parse siblings one by one. Text with no brackets at
         * all becomes this node's value with an empty name, and the return is empty.
         */
        String QXmlParse( String Value ) throws Exception {
        	String Value2 = "";
            clear();
            Value = Value.trim();
            
            int TagStartPos = Value.indexOf( "<" );
            int TagEndPos = Value.indexOf( ">" );
            if(( TagStartPos == -1 ) && ( TagEndPos == -1 ) ) {   //jeśli nie zwróciłeś błędu - tzn tekst nie jest XMLem 
                this.Value = Value;
                return "";
            } else if(( TagStartPos == -1 ) && ( TagEndPos >= 0 ) ) 
            	throw new Exception( new String( "Invalid XML format: single '>' found" ));
            else if(( TagStartPos >= 0 ) && ( TagEndPos == -1 ) )
            	throw new Exception( new String( "Invalid XML format: single '<' found" ));
            // The tag name is everything between the first '<' and the first '>', so attributes or
            // a trailing slash would become part of it and the closing-tag search below would fail
            // with an exception.
            String TagName = Value.substring( TagStartPos + 1, TagEndPos );
            
            String EndTagStr = new String( "</" ) + TagName + ">";
            int EndTagPos = Value.indexOf( EndTagStr );
            if( EndTagPos == -1 ) throw new Exception( new String( "Invalid XML format: '" ) + EndTagStr + "' not found" );
            
            // Inner text between the opening tag and the first matching closing tag.
            String Value1 = Value.substring( TagEndPos + 1, EndTagPos ).trim();
            int Pos = EndTagPos +  EndTagStr.length();
            
            // When nothing follows the closing tag, Value2 stays empty, which is what stops the
            // caller's sibling loop.
            if(( Pos >= 0 ) && ( Pos < Value.length() ) ) 
            	Value2 = Value.substring( Pos, Value.length() ).trim();
            
            Name = TagName;
            
            // Inner text that is not itself an element becomes the leaf value and no child nodes
            // are created.
            if( !isXml( Value1 ) ) {
            	this.Value = Value1;
                return Value2;
            }
            
            // Each pass parses one child and keeps the rest. For "<R><A>1</A><B>2</B></R>" the
            // first pass gives child A and leaves "<B>2</B>", the second gives B and leaves "",
            // ending the loop. Plain text left after the last element becomes one more child with
            // an empty name.
            while( Value1.length() > 0 ) {
            	TQXmlNode tmp = new TQXmlNode();
               Value1 = tmp.QXmlParse( Value1 );
               Nodes.add( tmp );
            }

            	return Value2;
            	
        }

        // ToXML
        

        String toXmlDef() {
            // Serializes the subtree: children are written in list order, each followed by a
            // newline, and a leaf writes its value unescaped between the tags, so an empty value
            // gives "<Name></Name>". Values containing '<' or '>' would not parse back as the same
            // text; the trimming in QXmlParse discards the added newlines.
            String NodeXML = "";

            NodeXML = "<" + Name;
            NodeXML = NodeXML + ">";

            if( Nodes.size() > 0 ) {
                for( int Lp = 0; Lp < Nodes.size(); Lp++ ) {
                	TQXmlNode TmpNode = (TQXmlNode) Nodes.get( Lp );
                    NodeXML = NodeXML + TmpNode.toXmlDef();
                    NodeXML = NodeXML + "\n";
                }
            } else {
                NodeXML = NodeXML + Value;
            }

            NodeXML = NodeXML + "</";
            NodeXML = NodeXML + Name;
            NodeXML = NodeXML + ">";

            return new String( NodeXML );
        }

        void setName( final String Name ) {
            this.Name = Name;
        }

        String getName() {
            return Name;
        }

        void setValue( final String Value ) {
            this.Value = Value;
        }

        String getValue() {
            return Value;
       }

        /**
         * Finds the first child whose name matches ignoring case and deep-copies it into the
         * caller's node, overwriting what that node held. On a miss it returns false and leaves
         * the caller's node as it was, which matters where callers reuse one temp node for many
         * lookups.
         */
        boolean getNode( final String NodeName, TQXmlNode Node ) {
            for( int Kk = 0; Kk < Nodes.size(); Kk++ ) {
            	TQXmlNode TmpNode = (TQXmlNode) Nodes.get( Kk );
                if( TmpNode.getName().equalsIgnoreCase( NodeName ) ) {
                	Node.assign( TmpNode );
                    return true;
                }
            }
            return false;
        }

        /**
         * Index variant: copies the child at NodeIdx when it lies in 0..size-1, otherwise returns
         * false without touching Node.
         */
        boolean getNode( final int NodeIdx, TQXmlNode Node ) {            
            if(( NodeIdx >= 0 ) && ( NodeIdx < Nodes.size() ) ) {
                Node.assign((TQXmlNode) Nodes.get( NodeIdx ));
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the value of the first child matching ignoring case, or an empty string when
         * none does; unlike getNode it gives the text itself rather than a copy of the node.
         */
        String getNodeValue( final String NodeName ) {
            for( int Kk = 0; Kk < Nodes.size(); Kk++ ) {
            	TQXmlNode TmpNode = (TQXmlNode) Nodes.get(Kk);
                if( TmpNode.getName().equalsIgnoreCase( NodeName ) ) return TmpNode.Value;
            }
            return "";
        }

        /**
         * Appends a deep copy, so the caller can keep changing or reusing its node after the call.
         */
        void addNode( final TQXmlNode Node ) {
        	TQXmlNode TmpNode = new TQXmlNode();
            TmpNode.assign( Node );
            Nodes.add( TmpNode );
        }
    }

    
    /**
     * ParNazwa of the row in the LPS_RulesCount group that holds the rule id counter.
     */
    private static final String PARNAZWA_COUNTER = "Counter";
    /**
     * Group holding active rules, one row per chunk, named Rule_<counter>_<part>.
     */
    private static final String LPS_RULES_CONFIGURATION = "LPS_RulesConfiguration";
    /**
     * Group holding inactive rules, with the same row naming as the active group.
     */
    private static final String LPS_RULES_CONFIGURATION_DEL = "LPS_RulesConfiguration_Del";
    private static final String LPS_RULES_COUNT = "LPS_RulesCount";
    
    /**
     * Date pattern for StartDate and StopDate in rule XML; String2Data reads it back through its
     * eight-character branch.
     */
    private static final String DATE2STRING_FORMAT_CPLUS = "ddMMyyyy";

    
	/**
	 * Adds Quantity to the balance kept in Kontrahent.Rezerwa1 and returns the new total. The row
	 * is read, the balance decoded, increased and encoded back into the same text, then written
	 * with a second statement, keeping the other tokens of Rezerwa1. When no row matches, nothing
	 * is written and zero is returned. This variant leaves Zmiana unchanged.
	 */
	public static INumber addLoyaltyPointsToKontrahent(
			ISqlDbResource Connection, UdrIdentifier KontrId, INumber Quantity, IUdrIdFactory idFactory, boolean release) throws Exception {
		INumber result = TNumbersFactory.ZERO;
		try {
			// Odczyt ilości punktów
			UdrStruct rowData = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					Connection, "select Rezerwa1 from Kontrahent where KontrId = :dKontrId", TSqlDbNamedFactory
							.createOneIntIdParamList("dKontrId", KontrId, idFactory), null, false);
			if (rowData != null) {
				String Rezerwa1 = rowData.getFieldStringValue("Rezerwa1");
				INumber OldQuantity = dekodujIloscPunktow(Rezerwa1);
				result = OldQuantity.add(Quantity);
				// For Rezerwa1 "10;x" and Quantity 5, OldQuantity is 10, result is 15, and
				// zakodujPunkty puts the formatted 15 in place of the 10 token, keeping ";x".
				String NewRezerwa1	= zakodujPunkty(Rezerwa1,OldQuantity.add(Quantity));
				ArrayList params = TSqlDbNamedFactory.createOneIntIdParamList("dKontrId", KontrId, idFactory);
				params.add(TSqlDbNamedFactory.createParam("dRezerwa1", NewRezerwa1));
				TSqlDbNamedFactory.write(Connection,
						"update Kontrahent set Rezerwa1 = :dRezerwa1 where KontrId = :dKontrId",
						params, "", false);
			}
		} finally {
			// The connection is released even when the read or update throws, but only when the
			// caller handed it over with release set to true.
			if (release)
				Connection.release();
		}
		return result;
	}
    
	
	/**
	 * Records the points of one receipt and adds their sum to a balance. Each PointsDetails entry
	 * gives one DokPunkty row and, when ParId is not -1, one ParPunkty row, both typed with the
	 * entry's RuleId as an integer, or -1 without one, and dated today. The sum is then added to
	 * Kontrahent.Rezerwa1 of the row whose KontrId is KodKarty, and is returned even when that row
	 * is missing and no balance changes.
	 */
	public static INumber writeLoyaltyPoints(ISqlDbResource Connection, UdrIdentifier KodKarty, UdrIdentifier DokId, int ParId,
			UdrStruct Receipt, IUdrIdFactory idFactory, boolean release) throws Exception {
		INumber LoyalPointsSum = TNumbersFactory.ZERO;
		final String insertSqlDokPunkty = "insert into DokPunkty (DokId, Typ, Kiedy, Kwota) values (:dDokId, :dTyp, :dKiedy, :dKwota)";
		final String insertSqlParPunkty = "insert into ParPunkty (ParId, Typ, Kiedy, Kwota) values (:dParId, :dTyp, :dKiedy, :dKwota)";
		try {
			
			UdrTable LoyalPoints = Receipt.getFieldTableValue("PointsDetails");
			for (int i=0; i<LoyalPoints.getCount(); i++) {
				UdrStruct Point = (UdrStruct) LoyalPoints.getValue(i);
				ArrayList params = TSqlDbNamedFactory.createOneIntIdParamList("dDokId", DokId, idFactory);
				int typ;
				INumber PointsNumber = TNumbersFactory.createNumber(Point.getFieldBigDecimalValue("PointsNumber"));
				// Running total; entries of 10 and 2.5 points give 12.5, added to the balance once
				// after the loop.
				LoyalPointsSum = LoyalPointsSum.add(PointsNumber);
				if (Point.hasField("RuleId"))
					typ = idFactory.getIntFromId(Point.getFieldIdentifierValue("RuleId"));
				else typ = -1;
				params.add(TSqlDbNamedFactory.createParam("dTyp", typ));
				params.add(TSqlDbNamedFactory.createParam("dKiedy", TDateTimeFactory.createDateTime().asDateOnly()));
				params.add(TSqlDbNamedFactory.createParam("dKwota", PointsNumber));
				TSqlDbNamedFactory.write(Connection,insertSqlDokPunkty,params,"",false);
				
				// -1 means no second row. The parameter list is rebuilt because ParPunkty takes
				// the plain integer ParId instead of DokId.
				if(ParId != -1)
				{
					params = TSqlDbNamedFactory.createEmptyParamList();
					params.add(TSqlDbNamedFactory.createParam("dParId", ParId));
					params.add(TSqlDbNamedFactory.createParam("dTyp", typ));
					params.add(TSqlDbNamedFactory.createParam("dKiedy", TDateTimeFactory.createDateTime().asDateOnly()));
					params.add(TSqlDbNamedFactory.createParam("dKwota", PointsNumber));
					TSqlDbNamedFactory.write(Connection,insertSqlParPunkty,params,"",false);
				}
			}
			
			UdrStruct rowData = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					Connection, "select Rezerwa1 from Kontrahent where KontrId = :dKontrId", TSqlDbNamedFactory
							.createOneIntIdParamList("dKontrId", KodKarty, idFactory), null, false);
			if (rowData != null) {
				String Rezerwa1 = rowData.getFieldStringValue("Rezerwa1");
				INumber OldQuantity = dekodujIloscPunktow(Rezerwa1);
				String NewRezerwa1	= zakodujPunkty(Rezerwa1,OldQuantity.add(LoyalPointsSum));
				ArrayList params = TSqlDbNamedFactory.createOneIntIdParamList("dKontrId", KodKarty, idFactory);
				params.add(TSqlDbNamedFactory.createParam("dRezerwa1", NewRezerwa1));
				// Unlike addLoyaltyPointsToKontrahent, this update also sets Zmiana to the server
				// time.
				TSqlDbNamedFactory.write(Connection,
						"update Kontrahent set Rezerwa1 = :dRezerwa1, Zmiana = getdate() where KontrId = :dKontrId",
						params, "", false);
			}
			
		} finally {
			if (release)
				Connection.release();
		}
		return LoyalPointsSum;
	}

	
	/**
	 * Same read, add and write cycle as addLoyaltyPointsToKontrahent, but keyed by a plain integer
	 * id, and the update also stamps Zmiana. Returns the new balance, or zero when no row has that
	 * id.
	 */
	public static INumber addLoyaltyPointsToCustomer(ISqlDbResource Connection,
			int KontrahentId, INumber Quantity, boolean release) throws Exception {
		INumber result = TNumbersFactory.ZERO;
		try {
			// Odczyt ilości punktów
			UdrStruct rowData = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					Connection, "select Rezerwa1 from Kontrahent where KontrId = :dKontrId", TSqlDbNamedFactory
							.createOneIntParamList("dKontrId", KontrahentId), null, false);
			if (rowData != null) {
				String Rezerwa1 = rowData.getFieldStringValue("Rezerwa1");
				INumber OldQuantity = dekodujIloscPunktow(Rezerwa1);
				result = OldQuantity.add(Quantity);
				String NewRezerwa1	= zakodujPunkty(Rezerwa1, OldQuantity.add(Quantity));
				ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dKontrId", KontrahentId);
				params.add(TSqlDbNamedFactory.createParam("dRezerwa1", NewRezerwa1));
				TSqlDbNamedFactory.write(Connection,
						"update Kontrahent set Rezerwa1 = :dRezerwa1, Zmiana = getdate() where KontrId = :dKontrId",
						params, "", false);
			}
		} finally {
			if (release)
				Connection.release();
		}
		return result;
	}

	
	/**
	 * Loads all active rules. Chunk rows come ordered by ParNazwa; consecutive rows sharing a
	 * counter are gathered, keyed by part number, and joined into one XML text when the counter
	 * changes and once more after the last row. Each text goes to parseRule, and rules it cannot
	 * parse are left out, while a row name not of the form Rule_<int>_<int> fails the whole read.
	 */
	public static UdrStruct[] readLoyaltyPointsRules(ISqlDbResource Connection,
			IUdrIdFactory idFactory) throws Exception {

		final String sql = "select ParNazwa, ParWartosc from Konfig where ParGrupa='"
				+ LPS_RULES_CONFIGURATION + "' order by ParNazwa";

		final String EXCEPTION_MSG = "Błąd podczas odczytu reguł punktowych";
		UdrClosableIterator iterator = null;
		try {
			iterator = TSqlDbNamedFactory.readIteratorWithRowConv(Connection,
					sql, TSqlDbNamedFactory.createEmptyParamList(), null, true);

			int previousRuleId = -1;
			ArrayList parts = new ArrayList();
			// The TreeMap orders chunks by numeric part, so Rule_5_10 follows Rule_5_2 although it
			// sorts before it as text.
			TreeMap<Integer, String> processingPart = new TreeMap<Integer, String>();

			while (iterator.next()) {
				UdrStruct rowStruct = iterator.getCurrentValue();
				String paramName = rowStruct.getFieldStringValue("ParNazwa");
				int id = getRuleId(paramName);
				// Jak zaczyna sie nowa czesc reguly
				if (id == previousRuleId || previousRuleId == -1) {
					processingPart.put(getRulePart(paramName),
							rowStruct.getFieldStringValue("ParWartosc"));
				} else {
					parts.add(joinRuleParts(processingPart));
					processingPart = new TreeMap<Integer, String>();
					processingPart.put(getRulePart(paramName),
							rowStruct.getFieldStringValue("ParWartosc"));
				}
				previousRuleId = id;
			}

			// Flushes the last rule; with no rows the map is empty, the joined text is empty and
			// nothing is added, so the result is an empty array.
			if (joinRuleParts(processingPart).length() > 0)
				parts.add(joinRuleParts(processingPart));

			ArrayList rules = new ArrayList();

			for (int i = 0; i < parts.size(); i++) {
				String xmlRule = (String) parts.get(i);
				UdrStruct newRule = parseRule(xmlRule, idFactory);
				if (newRule != null)
					rules.add(newRule);
			}
			
			UdrStruct[] result = new UdrStruct[rules.size()];
			
			for(int i=0; i<rules.size(); i++)
				result[i] = (UdrStruct)rules.get(i);

			return result;
		} catch (ESqlDbException e) {
			throw new Exception(EXCEPTION_MSG, e);
		} catch (UdrException e) {
			throw new Exception(EXCEPTION_MSG, e);
		} catch (Exception e) {
			throw new Exception(EXCEPTION_MSG, e);
		} finally {
			if (iterator != null)
				iterator.close();

		}
	}

	/**
	 * Reads the counter from a row name, which needs exactly three underscore-separated tokens
	 * with the first equal to rule ignoring case. Rule_12_3 gives 12; Rule_12 or Rule_x_3 throws
	 * an Exception with no message.
	 */
	private static int getRuleId(String paramName) throws Exception {
		String delimiters = "[_]";
		String[] tokens = paramName.split(delimiters);
		if (tokens.length == 3 && tokens[0].equalsIgnoreCase("rule")) {
			try {
				return Integer.parseInt(tokens[1]);
			} catch (NumberFormatException e) {
				throw new Exception();
			}
		} else
			throw new Exception();

	}

	/**
	 * Third token as an integer, so Rule_12_3 gives 3. It is called only after getRuleId accepted
	 * the name, so the token exists, but a non-numeric part still throws NumberFormatException.
	 */
	private static int getRulePart(String paramName) {
		return Integer.parseInt(paramName.split("[_]")[2]);
	}

	/**
	 * Concatenates chunks in ascending part order, so {0: "<RuleDef", 1: "inition>..."} gives back
	 * the text as it was split.
	 */
	private static String joinRuleParts(TreeMap<Integer, String> ruleParts) {
		String joined = "";
		for (String part : ruleParts.values())
			joined = joined + part;
		return joined;
	}

	/**
	 * Parses one rule text and dispatches on its RuleCodeName child, compared ignoring case:
	 * LinearValue2Points, ProductMix2Points and ProductGroup2Points each have their own parser. An
	 * unknown or missing code name gives null, and any exception is printed and also gives null,
	 * so one bad rule does not stop the others.
	 */
	private static UdrStruct parseRule(String xmlRule, IUdrIdFactory idFactory) {
		TQXmlNode xmlNode = new TQXmlNode();
		TQXmlNode temp = new TQXmlNode();
		try {
			xmlNode.QXmlParse(xmlRule);
			String RuleCodeName;
			if (xmlNode.getNode("RuleCodeName", temp)) {
				RuleCodeName = temp.getValue();
				if (RuleCodeName.equalsIgnoreCase("LinearValue2Points"))
					return parsePropRule(xmlNode, idFactory);
				else if (RuleCodeName.equalsIgnoreCase("ProductMix2Points"))
					return parseMixRule(xmlNode, idFactory);
				else if (RuleCodeName.equalsIgnoreCase("ProductGroup2Points"))
					return parseGroupRule(xmlNode, idFactory);

			}

			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Maps a LinearValue2Points element to a ProportionalValue struct. RuleName, RuleId, both
	 * IsMin and IsMax value flags, PlnForPoint and RoundupMethod are required, and a flag of "1"
	 * also requires its value node. Any failure is rethrown with its message and the original as
	 * cause.
	 */
	private static UdrStruct parsePropRule(TQXmlNode xmlNode,
			IUdrIdFactory idFactory) throws Exception {
		TQXmlNode temp = new TQXmlNode();
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {
			result.addStringValue("RuleType", "ProportionalValue");
			if (xmlNode.getNode("RuleName", temp))
				result.addStringValue("RuleName", temp.getValue());
			else
				throw new Exception("Brak pola RuleName");

			if (xmlNode.getNode("RuleId", temp))
				result.addIdentifierValue("RuleId",
						idFactory.createFromInt(Integer.parseInt(temp
								.getValue())));
			else
				throw new Exception("Brak pola RuleId");

			if (xmlNode.getNode("IsMinValueDefined", temp)) {
				if (temp.getValue().equalsIgnoreCase("1")) {

					if (xmlNode.getNode("MinReceiptValue", temp))
						result.addBigDecimalValue("MinimalValue", TNumbersFactory.createNumber(temp.getValue()).asBigDecimal());
					else
						throw new Exception("Brak pola MinReceiptValue");
				}
			} else
				throw new Exception("Brak pola IsMinValueDefined");

			if (xmlNode.getNode("IsMaxValueDefined", temp)) {
				if (temp.getValue().equalsIgnoreCase("1")) {

					if (xmlNode.getNode("MaxReceiptValue", temp))
						result.addBigDecimalValue("MaximalValue", TNumbersFactory.createNumber(temp.getValue()).asBigDecimal());
					else
						throw new Exception("Brak pola MaxReceiptValue");
				}
			} else
				throw new Exception("Brak pola IsMaxValueDefined");

			if (xmlNode.getNode("PlnForPoint", temp))
				result.addBigDecimalValue("ValueForPoint", TNumbersFactory.createNumber(temp.getValue()).asBigDecimal());
			else
				throw new Exception("Brak pola PlnForPoint");

			// XML RoundupMethod 0, 1 and 2 become RoundingMode 1, 2 and 3, anything else 0;
			// getPropNodeFromStruct applies the inverse, so XML 3 becomes mode 0 and is written
			// back as 3.
			if (xmlNode.getNode("RoundupMethod", temp)) {
				int RunupMethod = Integer.parseInt(temp.getValue());
				if (RunupMethod == 0)
					result.addIntegerValue("RoundingMode", 1);
				else if (RunupMethod == 1)
					result.addIntegerValue("RoundingMode", 2);
				else if (RunupMethod == 2)
					result.addIntegerValue("RoundingMode", 3);
				else
					result.addIntegerValue("RoundingMode", 0);
			} else
				throw new Exception("Brak pola RoundupMethod");

			boolean IsPackageValueExcluded = false;
			// Only the text "1" sets the flag; any other text, including "true", or a missing node
			// gives false.
			if (xmlNode.getNode("IsPackageValueExcluded", temp)) {
				if (temp.getValue().equalsIgnoreCase("1")) {
					IsPackageValueExcluded = true;
				} else
					IsPackageValueExcluded = false;
			}

			result.addBooleanValue("IsPackageValueExcluded",
					IsPackageValueExcluded);

			boolean IsProgressiveCalculation = false;
			if (xmlNode.getNode("IsProgressiveCalculation", temp)) {
				if (temp.getValue().equalsIgnoreCase("1")) {
					IsProgressiveCalculation = true;
				} else
					IsProgressiveCalculation = false;
			}

			// PointsOffset comes from ConstNumPts when the calculation is progressive, else from
			// MinPts when IsMinPtsDefined is "1", and is otherwise left out. The && chain reuses
			// temp, so after the last lookup temp holds MinPts.
			if (IsProgressiveCalculation) {
				if (xmlNode.getNode("ConstNumPts", temp)) {
					result.addBigDecimalValue("PointsOffset", TNumbersFactory.createNumber(temp.getValue()).asBigDecimal());
				} else
					throw new Exception("Brak pola ConstNumPts");
			} else if (xmlNode.getNode("IsMinPtsDefined", temp) && temp.getValue().equalsIgnoreCase("1")
					&& xmlNode.getNode("MinPts", temp)) {
				result.addBigDecimalValue("PointsOffset", TNumbersFactory.createNumber(temp.getValue()).asBigDecimal());
			}

			TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			// ExcludedAsort is a comma-separated list of integer ids, each stored as Param1 of one
			// struct, so "3,7" gives two entries. An empty string gives none, because splitting it
			// yields one empty token that the length check skips. The table is added even when the
			// node is missing.
			if (xmlNode.getNode("ExcludedAsort", temp)) {

				String ExcludedAsort = temp.getValue();

				String[] tokens = ExcludedAsort.split("[,]");
				if (ExcludedAsort.length() > 0) {

					for (int i = 0; i < tokens.length; i++) {
						TBasicUdrStruct param = new TBasicUdrStruct();
						param.addIdentifierValue("Param1", idFactory
								.createFromInt(Integer.parseInt(tokens[i])));
						udrTable.addElement(param);
					}
				}

			}
			result.addTableValue("ExcludedAsort", udrTable);

		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage(), e);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}

		return result;

	}

	/**
	 * Maps a ProductMix2Points element to a ProductMix struct: the same required header fields,
	 * optional dates guarded by their flags, PointsForMix as PointsNumber, and the products as a
	 * ProductMix table.
	 */
	private static UdrStruct parseMixRule(TQXmlNode xmlNode,
			IUdrIdFactory idFactory) throws Exception {
		TQXmlNode temp = new TQXmlNode();
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {
			result.addStringValue("RuleType", "ProductMix");
			if (xmlNode.getNode("RuleName", temp))
				result.addStringValue("RuleName", temp.getValue());
			else
				throw new Exception("Brak pola RuleName");

			if (xmlNode.getNode("RuleId", temp))
				result.addIdentifierValue("RuleId",
						idFactory.createFromInt(Integer.parseInt(temp
								.getValue())));
			else
				throw new Exception("Brak pola RuleId");

			// Dates are parsed only when their flag is "1", so the empty element written for an
			// undefined date never reaches String2Data. StopDate is stored under the key EndDate.
			if (xmlNode.getNode("IsStartDateDefined", temp)) {
				if (temp.getValue().equalsIgnoreCase("1")) {

					if (xmlNode.getNode("StartDate", temp)) {
						result.addDateValue("StartDate", String2Data(temp.getValue())
								.getTime());
					} else
						throw new Exception("Brak pola StartDate");
				}
			} else
				throw new Exception("Brak pola IsStartDateDefined");

			if (xmlNode.getNode("IsStopDateDefined", temp)) {
				if (temp.getValue().equalsIgnoreCase("1")) {

					if (xmlNode.getNode("StopDate", temp)) {
						result.addDateValue("EndDate", String2Data(temp.getValue())
								.getTime());
					} else
						throw new Exception("Brak pola StopDate");
				}
			} else
				throw new Exception("Brak pola IsStopDateDefined");

			if (xmlNode.getNode("PointsForMix", temp))
				result.addBigDecimalValue("PointsNumber", TNumbersFactory.createNumber(temp.getValue()).asBigDecimal());
			else
				throw new Exception("Brak pola PointsForMix");

			TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			int ItemNum = 0;
			String ItemName = "Item_";
			// Reads Item_0, Item_1 and so on until the first missing index, so numbering must be
			// contiguous: with Item_0 and Item_2 only Item_0 is read. An Item_n lacking an inner
			// Item node is skipped without ending the loop.
			while (true) {
				TBasicUdrStruct item = new TBasicUdrStruct();
				if (xmlNode.getNode(ItemName + ItemNum, temp)) {
					// The Item_n node is written out and parsed again into itemNode, whose Item
					// child then replaces the contents of temp; the next pass overwrites temp with
					// the next Item_n.
					String tempString = temp.toXmlDef();
					TQXmlNode itemNode = new TQXmlNode();
					itemNode.QXmlParse(tempString);
					if (itemNode.getNode("Item", temp)) {
						TQXmlNode temp2 = new TQXmlNode();
						if (temp.getNode("Id", temp2))
							item.addIdentifierValue("ProductId", idFactory
									.createFromInt(Integer.parseInt(temp2
											.getValue())));
						else
							throw new Exception("Brak pola Id");

						if (temp.getNode("Quant", temp2))
							item.addBigDecimalValue("Quantity",
									TNumbersFactory.createNumber(temp2.getValue()).asBigDecimal());
						else
							throw new Exception("Brak pola Quant");

						udrTable.addElement(item);
					}
				} else
					break;
				ItemNum++;
			}
			result.addTableValue("ProductMix", udrTable);
			
		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage(), e);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}

		return result;

	}

	/**
	 * Maps a ProductGroup2Points element: header fields through getGroupRuleHeaderStruct, then the
	 * Item_n products, read as in parseMixRule, into a ProductGroup table. Failures are rethrown
	 * with their message.
	 */
	private static UdrStruct parseGroupRule(TQXmlNode xmlNode,
			IUdrIdFactory idFactory) throws Exception {
		try {

			TBasicUdrStruct result = getGroupRuleHeaderStruct(xmlNode, idFactory);
			TQXmlNode temp = new TQXmlNode();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			int ItemNum = 0;
			String ItemName = "Item_";
			while (true) {
				if (xmlNode.getNode(ItemName + ItemNum, temp)) {
					String tempString = temp.toXmlDef();
					TQXmlNode itemNode = new TQXmlNode();
					itemNode.QXmlParse(tempString);
					if (itemNode.getNode("Item", temp)) {
						table.addElement(getGroupItemStructFromNode(idFactory, temp));
					}
				} else
					break;
				ItemNum++;
			}
			result.addTableValue("ProductGroup", table);
			return result;
		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage(), e);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}

	}

	/**
	 * Builds the group rule header with RuleType ProductGroup; its fields, flags and errors match
	 * the header part of parseMixRule.
	 */
	private static TBasicUdrStruct getGroupRuleHeaderStruct(
			TQXmlNode xmlNode, IUdrIdFactory idFactory) throws Exception,
			EInvalidDateTimeException {
		TQXmlNode temp = new TQXmlNode();
		TBasicUdrStruct result = new TBasicUdrStruct();
		result.addStringValue("RuleType", "ProductGroup");
		if (xmlNode.getNode("RuleName", temp))
			result.addStringValue("RuleName", temp.getValue());
		else
			throw new Exception("Brak pola RuleName");

		if (xmlNode.getNode("RuleId", temp))
			result.addIdentifierValue("RuleId",
					idFactory.createFromInt(Integer.parseInt(temp.getValue())));
		else
			throw new Exception("Brak pola RuleId");

		if (xmlNode.getNode("IsStartDateDefined", temp)) {
			if (temp.getValue().equalsIgnoreCase("1")) {

				if (xmlNode.getNode("StartDate", temp)) {
					result.addDateValue("StartDate", String2Data(temp.getValue())
							.getTime());
				} else
					throw new Exception("Brak pola StartDate");
			}
		} else
			throw new Exception("Brak pola IsStartDateDefined");

		if (xmlNode.getNode("IsStopDateDefined", temp)) {
			if (temp.getValue().equalsIgnoreCase("1")) {

				if (xmlNode.getNode("StopDate", temp)) {
					result.addDateValue("EndDate", String2Data(temp.getValue())
							.getTime());
				} else
					throw new Exception("Brak pola StopDate");
			}
		} else
			throw new Exception("Brak pola IsStopDateDefined");

		if (xmlNode.getNode("PointsForMix", temp))
			result.addBigDecimalValue("PointsNumber", TNumbersFactory.createNumber(temp.getValue()).asBigDecimal());
		else
			throw new Exception("Brak pola PointsForMix");
		return result;
	}

	/**
	 * Turns one Item node into a struct with ProductId from Id and Quantity from Quant; both are
	 * required, while Name and Price are not read.
	 */
	private static TBasicUdrStruct getGroupItemStructFromNode(
			IUdrIdFactory idFactory, TQXmlNode node) throws Exception {

		TBasicUdrStruct item = new TBasicUdrStruct();
		TQXmlNode temp = new TQXmlNode();
		if (node.getNode("Id", temp))
			item.addIdentifierValue("ProductId",
					idFactory.createFromInt(Integer.parseInt(temp.getValue())));
		else
			throw new Exception("Brak pola Id");

		if (node.getNode("Quant", temp))
			item.addBigDecimalValue("Quantity", TNumbersFactory.createNumber(temp.getValue()).asBigDecimal());
		else
			throw new Exception("Brak pola Quant");
		return item;
	}

	
	/**
	 * Builds an Item node with Name, Id, Quant and Price children in that order, the reverse of
	 * getGroupItemStructFromNode. Name falls back to a text built from the product id and Price to
	 * "0.00" when the struct lacks them; neither is read back by the parsers.
	 */
	private static TQXmlNode getGroupAndMixItemNodeFromStruct(
			IUdrIdFactory idFactory, UdrStruct item) throws UdrException {
		//<Item><Name /><Id>547</Id><Quant>9838.000</Quant><Price>0.29</Price></Item>
			
			TQXmlNode itemNode = new TQXmlNode();
			itemNode.setName("Item");
			String Id = "" + idFactory.getIntFromId(item.getFieldIdentifierValue("ProductId"));
			if (item.hasField("Name"))
				addValueToNode(item, itemNode, "Name", item.getFieldStringValue("Name"));
			else 
				addValueToNode(item, itemNode, "Name", "Towar o id: " + Id);

			
			addValueToNode(item, itemNode, "Id", Id);
			addValueToNode(item, itemNode, "Quant",
					getStandardStringValueOfBigDecimalField(item, "Quantity"));
			
			if (item.hasField("SellPrice"))
				addValueToNode(item, itemNode, "Price",
					getStandardStringValueOfBigDecimalField(item, "SellPrice"));
			else addValueToNode(item, itemNode, "Price", "0.00");
				return itemNode;

	}

	/**
	 * Single formatting path for every decimal written into rule XML, through INumber with
	 * argument 2.
	 */
	private static String getStandardStringValueOfBigDecimalField(UdrStruct item, String fieldName) throws UdrException {
		return TNumbersFactory.createNumber(item.getFieldBigDecimalValue(fieldName)).toStringFormattedNoTrailingZeros(2);
	}
	
	/**
	 * Builds the RuleDefinition element for a ProductGroup struct: code name first, then the
	 * shared header, then one Item_n child per ProductGroup row.
	 */
	private static TQXmlNode getGroupNodeFromStruct(IUdrIdFactory idFactory,
			UdrStruct report) throws UdrException {
		//<RuleDefinition>
		//<RuleCodeName>ProductGroup2Points</RuleCodeName>
		//<RuleName>RegReguła 1</RuleName>
		//<RuleId>12</RuleId>
		//<Exclusive>0</Exclusive>
		//<Priority>0</Priority>
		//<PointsForMix>12.00</PointsForMix>
		//<IsStartDateDefined>1</IsStartDateDefined>
		//<StartDate>24042017</StartDate>
		//<IsStopDateDefined>1</IsStopDateDefined>
		//<StopDate>26042017</StopDate>
		//<IsPointsForMotherCard>0</IsPointsForMotherCard>
		//<Active>true</Active>
		//<Item_0><Item><Name /><Id>778</Id><Quant>12.000</Quant><Price>1.76</Price></Item></Item_0></RuleDefinition>
		TQXmlNode XMLRoot = new TQXmlNode();
		XMLRoot.setName("RuleDefinition");
		
		addValueToNode(report, XMLRoot, "RuleCodeName", "ProductGroup2Points");
		
		getGroupAndMixHeaderPart(idFactory, report, XMLRoot);
		
		UdrTable products	= report.getFieldTableValue("ProductGroup");
		
		getProductsNodeForGroupAndMix(idFactory, products, XMLRoot);
		
		return XMLRoot;
		
	}

	
	
	/**
	 * Saves a rule struct as chunked XML rows. The XML builder is chosen by RuleType,
	 * ProportionalValue, ProductMix or otherwise group, and CreateDate and DeleteDate children are
	 * added. A non-null parameter gives the rule's current location, whose rows are deleted first.
	 * The rule keeps its counter when its active state is unchanged and otherwise, including when
	 * parameter is null, takes the next free counter of the target group; the chunks are then
	 * written under the active or deleted group.
	 */
	public static void writeRuleToDatabase(CounterAndActiviti parameter,
			UdrStruct report, ISqlDbResource Connection, boolean release,
			IUdrIdFactory idFactory) throws UdrException, ESqlDbException
	{
		final int maxSizeofValue = 255;
		try
		{
			TQXmlNode root = new TQXmlNode();
			if (report.getFieldStringValue("RuleType").equalsIgnoreCase("ProportionalValue"))
				root = getPropNodeFromStruct(idFactory, report);
			else if(report.getFieldStringValue("RuleType").equalsIgnoreCase("ProductMix"))
				root = getMixNodeFromStruct(idFactory, report);
			else
				root = getGroupNodeFromStruct(idFactory, report);
			
			addValueToNode(report, root, "CreateDate", TDateTimeFactory.createDateTime(report.getFieldDateValue("data_utworzenia")).toStringFormatted("yyyyMMddHHmmssSSS"));
			
			// IsActive 1 means active; any other value sends the rule to the deleted group with a
			// DeleteDate from data_zmiany, while an active rule gets a fixed DeleteDate constant.
			boolean IsActive = report.getFieldIntegerValue("IsActive").intValue() == 1;
			
			if (!IsActive)
				addValueToNode(report, root, "DeleteDate", TDateTimeFactory.createDateTime(report.getFieldDateValue("data_zmiany")).toStringFormatted("yyyyMMddHHmmssSSS"));
			else
				addValueToNode(report, root, "DeleteDate", "18991230000000000");
			
			report.getFieldIdentifierValue("ruleid");

			String xml = root.toXmlDef();
			
			//dziele xml na czesci o maksymalnej dlugosci 255
			ArrayList<String> fraction = new ArrayList<String>();
			String xmlFraction = xml;
			// Cuts the text into pieces of at most 255 characters; a 600-character XML gives 255,
			// 255 and 90, later named Rule_<counter>_0 to Rule_<counter>_2.
			while(xmlFraction.length() > 0)
			{
				if (xmlFraction.length() > maxSizeofValue) {
					String x = xmlFraction.substring(0, maxSizeofValue);
					fraction.add(x);
					xmlFraction	= xmlFraction.substring(x.length());
				}
				else
				{
					fraction.add(xmlFraction);
					xmlFraction = "";
				}
				
			}
			Integer Counter = null;
			if (parameter != null)
			{
				// A literal "_" after the counter, so Rule_1 does not match Rule_10.
				String us = Connection.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ? "[_]%" : "\\_%";
				// The pattern ends in %, so every chunk of the old counter is removed whatever the
				// chunk count, and only the group the rule was in is cleared.
				if (parameter.isActive)
					TPcmDbLibKonfig.deleteAllParamsForGroupAndParNazwaLike(LPS_RULES_CONFIGURATION,("Rule_" + parameter.counter + us), Connection, false);
				if (!parameter.isActive)
					TPcmDbLibKonfig.deleteAllParamsForGroupAndParNazwaLike(LPS_RULES_CONFIGURATION_DEL,("Rule_" + parameter.counter + us), Connection, false);
			}
			// The condition reduces to parameter being null or its active state differing from
			// IsActive. Example: a rule at counter 4 in the active group saved with IsActive 0 has
			// its Rule_4_ rows removed above and receives the next free deleted counter.
			if (!(parameter != null && (parameter == null || parameter.isActive == IsActive)))
			{
				if (!(parameter != null && parameter.isActive == IsActive))
					if (IsActive)
						Counter = getNextFreeActiveCounter(Connection, false);
					else
						Counter = getNextFreeDeletedCounter(Connection, false);
			}
			else 
				Counter = parameter.counter;
			
			String TableNameToInsert = LPS_RULES_CONFIGURATION;
			if (!IsActive)
				TableNameToInsert = LPS_RULES_CONFIGURATION_DEL;
			// Parts are numbered from 0 in text order, which readLoyaltyPointsRules relies on to
			// rebuild the XML.
			for(int i=0; i<fraction.size(); i++)			
				TPcmDbLibKonfig.writeOneParam(Connection, TableNameToInsert,"Rule_" + Counter + "_" + i, fraction.get(i));
			
		}finally 
		{
		}
		
	}
	
	/**
	 * Stores the counter wrapped in a small XML text that getNextRuleId later parses by position.
	 */
	public static void writeNewRuleIdCounter(ISqlDbResource Connection, Integer counter) throws ESqlDbException, UdrException
	{
		TPcmDbLibKonfig.writeOneParam(Connection, LPS_RULES_COUNT, PARNAZWA_COUNTER
				, "<SysLoyalCounter><RuleCount>" + counter + "</RuleCount></SysLoyalCounter>");
	}
	
	/*************************************************************
	 * funckja służąca do pobierania wolnego counteru w tabeli LPS_RulesConfiguration 
	 */
	public static int getNextFreeActiveCounter(ISqlDbResource Connection, boolean release) throws ESqlDbException, UdrException
	{
		// Next counter for the active group: the largest middle token of its row names plus one.
		// Rows Rule_0_0, Rule_0_1 and Rule_3_0 give 4; an empty group starts from -1 and gives 0.
		return getMaxRuleIdInIterator(TPcmDbLibKonfig.readParams(LPS_RULES_CONFIGURATION, Connection, release), -1) + 1 ;
	}
	
	/**
	 * Same computation as getNextFreeActiveCounter, over the deleted group.
	 */
	public static int getNextFreeDeletedCounter(ISqlDbResource Connection, boolean release) throws ESqlDbException, UdrException
	{
		return getMaxRuleIdInIterator(TPcmDbLibKonfig.readParams(LPS_RULES_CONFIGURATION_DEL, Connection, release), -1) + 1;
	}
	
	/**
	 * Finds where a rule is stored by matching "<RuleId>n</RuleId>" inside row values; the closing
	 * tag keeps id 1 from matching 12. The active group is searched first, otherwise the deleted
	 * group decides, and when neither matches the result keeps counter -1 with isActive false.
	 */
	public static CounterAndActiviti readCounterByRuleId(int ruleId, ISqlDbResource Connection, boolean release) throws ESqlDbException, UdrException
	{
		CounterAndActiviti result = new CounterAndActiviti();
		int activeCounter;
		int passiveCounter;
		activeCounter = getRuleIdFromIterator(TPcmDbLibKonfig.readParamsByValueLike(LPS_RULES_CONFIGURATION, "%<RuleId>" + ruleId + "</RuleId>%", Connection, release));
		if (activeCounter != -1)
		{
			result.counter = activeCounter;
			result.isActive = true;
		}
		else
		{
			passiveCounter = getRuleIdFromIterator(TPcmDbLibKonfig.readParamsByValueLike(LPS_RULES_CONFIGURATION_DEL, "%<RuleId>" + ruleId + "</RuleId>%", Connection, release));
			result.isActive = false;
			result.counter = passiveCounter;
		}
		return result;
	}
	
	
	/**
	 * Returns the middle token of the last matching row's name, Rule_7_2 giving 7, or -1 when
	 * there are no rows, and closes the iterator.
	 */
	private static int getRuleIdFromIterator(UdrClosableIterator iterator) throws UdrException
	{
		int counter = -1;
		while (iterator.next())
			counter = Integer.parseInt(iterator.getCurrentValue().getFieldStringValue("parnazwa").split("_")[1]);
		iterator.close();
		return counter;
	}
	
	
	/**
	 * Reads the counter from the Counter row of LPS_RulesCount and returns it plus one, or 0 when
	 * that row is missing. For "<SysLoyalCounter><RuleCount>7</RuleCount></SysLoyalCounter>",
	 * splitting at '<' gives "RuleCount>7" as the third piece, splitting that at '>' gives 7, and
	 * 8 is returned.
	 */
	public static int getNextRuleId(ISqlDbResource Connection, boolean release) throws ESqlDbException, UdrException
	{
		int counter = 0;
		UdrClosableIterator iterator = TPcmDbLibKonfig.readParams(LPS_RULES_COUNT, Connection, release);
		while(iterator.next())
		{
			UdrStruct row = iterator.getCurrentValue();
			if (row.getFieldStringValue("ParNazwa").equalsIgnoreCase(PARNAZWA_COUNTER))
				counter = Integer.parseInt(row.getFieldStringValue("ParWartosc").split("<")[2].split(">")[1]) + 1;
		}
		iterator.close();
		return counter;
	}
	
	
	
	/**
	 * Raises counter to the largest integer middle token among the row names; names without an
	 * underscore are ignored and non-numeric tokens skipped, so Rule_x_0 has no effect. Closes the
	 * iterator on a normal return.
	 */
	private static int getMaxRuleIdInIterator(UdrClosableIterator iterator, int counter)
			throws UdrException {
		while (iterator.next()) {
			UdrStruct currentRow = iterator.getCurrentValue();
			String currentActiveParNazwa = currentRow.getFieldStringValue("parnazwa");
			String[] parNazwaParts = currentActiveParNazwa.split("_");
			if (parNazwaParts.length > 1 && parNazwaParts[1] != null) {
				try {
					counter = Math.max(counter, Integer.parseInt(parNazwaParts[1]));
				} catch (NumberFormatException e) {
					continue;
				}
			}

		}
		iterator.close();
		return counter;
	}
	
	
	/*************************************************************
	 * <RuleDefinition>
	 * <RuleCodeName>LinearValue2Points</RuleCodeName>
	 * <RuleName>NjuNjuPropRegułaaaa</RuleName>
	 * <RuleId>6</RuleId>
	 * <IsMinPtsDefined>0</IsMinPtsDefined>
	 * <MinPts>0</MinPts>
	 * <IsMaxPtsDefined>0</IsMaxPtsDefined>
	 * <MaxPts>0</MaxPts>
	 * <Exclusive>0</Exclusive>
	 * <Priority>0</Priority>
	 * <ConstNumPts>0</ConstNumPts>
	 * <IsPackageValueExcluded>true</IsPackageValueExcluded>
	 * <IsProgressiveCalculation>false</IsProgressiveCalculation>
	 * <PlnForPoint>0.16</PlnForPoint>
	 * <IsMinValueDefined>1</IsMinValueDefined>
	 * <MinReceiptValue>1.00</MinReceiptValue>
	 * <IsMaxValueDefined>1</IsMaxValueDefined>
	 * <RoundupMethod>0</RoundupMethod>
	 * <IsPointsForMotherCard>0</IsPointsForMotherCard>
	 * <Active>true</Active>
	 * <MaxReceiptValue>12.00</MaxReceiptValue></RuleDefinition>
	 */
	private static TQXmlNode getPropNodeFromStruct(IUdrIdFactory idFactory,
			UdrStruct report) throws UdrException {
		// Builds the RuleDefinition element for a ProportionalValue struct, as in the example
		// above. Optional minimum and maximum values get flag 1 and their value, or flag 0 with
		// 0.00, and PointsOffset is written as MinPts because progressive calculation is always
		// written as 0.
		TQXmlNode XMLRoot = new TQXmlNode();
		XMLRoot.setName("RuleDefinition");
		
		addValueToNode(report, XMLRoot,"RuleCodeName", "LinearValue2Points");
		addValueToNode(report, XMLRoot,"RuleName", report.getFieldStringValue("RuleName"));
		addValueToNode(report, XMLRoot,"RuleId", "" + idFactory.getIntFromId(report.getFieldIdentifierValue("RuleId")));
		addPriorityAndExclusive(report, XMLRoot);
		addValueToNode(report, XMLRoot, "PlnForPoint", getStandardStringValueOfBigDecimalField(report, "ValueForPoint"));
		if (report.hasField("MinimalValue"))
		{
			addValueToNode(report, XMLRoot, "IsMinValueDefined", "1");
			addValueToNode(report, XMLRoot,"MinReceiptValue", getStandardStringValueOfBigDecimalField(report, "MinimalValue"));	
		}
		else
		{
			addValueToNode(report, XMLRoot, "IsMinValueDefined", "0");
			addValueToNode(report, XMLRoot,"MinReceiptValue", "0.00");
		}
		
		if (report.hasField("MaximalValue"))
		{
			addValueToNode(report, XMLRoot,"IsMaxValueDefined", "1");
			addValueToNode(report, XMLRoot,"MaxReceiptValue", getStandardStringValueOfBigDecimalField(report, "MaximalValue"));	
		}
		else
		{
			addValueToNode(report, XMLRoot,"IsMaxValueDefined", "0");
			addValueToNode(report, XMLRoot,"MaxReceiptValue", "0.00");
		}
		
		// Inverse of the mapping in parsePropRule: mode 0, 1, 2, 3 becomes 3, 0, 1, 2. A mode
		// outside 0..3 writes no RoundupMethod node, which parsePropRule requires, so RoundingMode
		// must stay in that range for the rule to load again.
		Integer roundingMode = report.getFieldIntegerValue("RoundingMode");
		if (roundingMode.intValue() == 0)
			addValueToNode(report, XMLRoot,"RoundupMethod", "3");
		else if(roundingMode.intValue() == 1)
			addValueToNode(report, XMLRoot,"RoundupMethod", "0");
		else if(roundingMode.intValue() == 2)
			addValueToNode(report, XMLRoot,"RoundupMethod", "1");
		else if(roundingMode.intValue() == 3)
			addValueToNode(report, XMLRoot,"RoundupMethod", "2");
		if (report.hasField("PointsOffset"))
		{
			addValueToNode(report, XMLRoot,"IsMinPtsDefined", "1");
			addValueToNode(report, XMLRoot,"MinPts",
					getStandardStringValueOfBigDecimalField(report,"PointsOffset"));
		}
		else
		{
			addValueToNode(report, XMLRoot,"IsMinPtsDefined", "0");
			addValueToNode(report, XMLRoot,"MinPts", "0.00");
		}
			
		addValueToNode(report, XMLRoot,"IsMaxPtsDefined", "0");
		addValueToNode(report, XMLRoot,"MaxPts", "0");

		// Written as 1 or 0, the values parsePropRule reads as true and false.
		addValueToNode(report, XMLRoot,"IsPackageValueExcluded",
				"" + (report.getFieldBooleanValue("IsPackageValueExcluded") ? 1 : 0));
		addValueToNode(report, XMLRoot,"IsProgressiveCalculation", "0");
		addValueToNode(report, XMLRoot,"ConstNumPts", "0");
		addActive(report, XMLRoot);
		addValueToNode(report, XMLRoot,"IsPointsForMotherCard", "0");
		
		return XMLRoot;
	}
	
	/**
	 * The Active child is "true" only for IsActive 1, "false" for any other value.
	 */
	private static void addActive(UdrStruct report, TQXmlNode xMLRoot) throws UdrException {
		addValueToNode(report, xMLRoot,"Active", report.getFieldIntegerValue(
				"IsActive").intValue() == 1 ? "true" : "false");
	}
	
	

	/**
	 * Wraps each product in Item_i, i being its table index, giving the contiguous numbering from
	 * 0 that the parsers need, since they stop at the first gap.
	 */
	private static void getProductsNodeForGroupAndMix(IUdrIdFactory idFactory,
			UdrTable products, TQXmlNode XMLRoot) throws UdrException {
		for (int i = 0; i < products.getCount(); i++) {
			UdrStruct item = (UdrStruct) products.getValue(i);
			TQXmlNode itemNode = getGroupAndMixItemNodeFromStruct(idFactory, item);
			TQXmlNode TmpNode = new TQXmlNode();
			TmpNode.setName("Item_" + i);
			TmpNode.addNode(itemNode);
			XMLRoot.addNode(TmpNode);
		}
	}
	
	/*************************************************************
	 * <RuleDefinition>
	 * <RuleCodeName>ProductMix2Points</RuleCodeName>
	 * <RuleName>Regułka mixunio</RuleName>
	 * <RuleId>10</RuleId>
	 * <Exclusive>0</Exclusive>
	 * <Priority>0</Priority>
	 * <PointsForMix>12.00</PointsForMix>
	 * <IsStartDateDefined>0</IsStartDateDefined>
	 * <StartDate/>
	 * <IsStopDateDefined>1</IsStopDateDefined>
	 * <StopDate>20042020</StopDate>
	 * <IsPointsForMotherCard>0</IsPointsForMotherCard>
	 * <Active>false</Active>
	 * <Item_0>
	 * <Item><Name>Kluski Powe LidL</Name>
	 * <Id>547</Id>
	 * <Quant>6.000</Quant>
	 * <Price>0.29</Price>
	 * </Item>
	 * </Item_0>
	 * <Item_1>
	 * <Item><Name>Kabanosy Sokołów</Name>
	 * <Id>544</Id>
	 * <Quant>3.000</Quant><Price>4.16</Price>
	 * </Item>
	 * </Item_1>
	 * <Item_2>
	 * <Item><Name>Kaszanka Kołobrzeg</Name>
	 * <Id>540</Id>
	 * <Quant>3.000</Quant>
	 * <Price>1.15</Price>
	 * </Item>
	 * </Item_2>
	 */
	private static TQXmlNode getMixNodeFromStruct(IUdrIdFactory idFactory,
			UdrStruct report) throws UdrException {
		
		// Same layout as getGroupNodeFromStruct, with code name ProductMix2Points and products
		// taken from the ProductMix table.
		TQXmlNode XMLRoot = new TQXmlNode();
		XMLRoot.setName("RuleDefinition");
		addValueToNode(report, XMLRoot,"RuleCodeName", "ProductMix2Points");
		
		getGroupAndMixHeaderPart(idFactory, report, XMLRoot);
		
		UdrTable products	= report.getFieldTableValue("ProductMix");
		
		getProductsNodeForGroupAndMix(idFactory, products, XMLRoot);

		return XMLRoot;
	}



	
	/*************************************************************
	 * rule details from table
	 */
	private static void getGroupAndMixHeaderPart(IUdrIdFactory idFactory,
			UdrStruct report, TQXmlNode XMLRoot) throws UdrException {
		// Shared header for group and mix rules, child order as in the examples above. A missing
		// StartDate or EndDate is written as flag 0 and an empty element; present dates use the
		// ddMMyyyy pattern that String2Data reads back.
		addValueToNode(report, XMLRoot,"RuleName", report.getFieldStringValue("RuleName"));
		addValueToNode(report, XMLRoot,"RuleId", "" + idFactory.getIntFromId(report.getFieldIdentifierValue("RuleId")));
		addPriorityAndExclusive(report, XMLRoot);
		addValueToNode(report, XMLRoot, "PointsForMix", getStandardStringValueOfBigDecimalField(report, "PointsNumber"));
		
		if (report.hasField("StartDate"))
		{
			addValueToNode(report, XMLRoot, "IsStartDateDefined", "1");
			addValueToNode(report, XMLRoot,"StartDate", 
					TDateTimeFactory.createDateTime(report.getFieldDateValue("StartDate")).toStringFormatted(DATE2STRING_FORMAT_CPLUS));
		}
		else
		{
			addValueToNode(report, XMLRoot, "IsStartDateDefined", "0");
			addValueToNode(report, XMLRoot,"StartDate", "");
		}
		
		if (report.hasField("EndDate"))
		{
			addValueToNode(report, XMLRoot,"IsStopDateDefined", "1");
			
			addValueToNode(report, XMLRoot,"StopDate", 
					TDateTimeFactory.createDateTime(report.getFieldDateValue("EndDate")).toStringFormatted(DATE2STRING_FORMAT_CPLUS));
		}
		else
		{
			addValueToNode(report, XMLRoot, "IsStopDateDefined", "0");
			addValueToNode(report, XMLRoot,"StopDate", "");
		}	
		addActive(report, XMLRoot);
		addValueToNode(report, XMLRoot,"IsPointsForMotherCard", "0");
	}


	private static void addPriorityAndExclusive(UdrStruct report,
			TQXmlNode xMLRoot) throws UdrException {
		
		// Both fields are always written as 0, and the parsers never read them.
		addValueToNode(report, xMLRoot, "Exclusive", "0");
		addValueToNode(report, xMLRoot, "Priority", "0");
	}
	
	private static void addValueToNode(UdrStruct sourceStruct, TQXmlNode xmlNodeRoot, String itemNodeName, String value) throws UdrException
	{
		// Appends a leaf child with the given name and value; addNode stores a copy, so TmpNode is
		// not shared with the tree.
		TQXmlNode TmpNode = new TQXmlNode();
		TmpNode.setName(itemNodeName);
		TmpNode.setValue(value);
		xmlNodeRoot.addNode(TmpNode);
	}
	
	
	/**
	 * Accepts "dd.mm.yyyy", or otherwise the first eight characters taken as ddMMyyyy, the
	 * format in which dates are written back.
	 */
	private static IDateTime String2Data(String Data)
			throws EInvalidDateTimeException {

		String delimiters = "[.]";
		String[] tokens = Data.split(delimiters);
		int tokCnt = tokens.length;

		int YYYY = 0;
		int MM = 0;
		int DD = 0;

		// Dotted form: "24.04.2017" gives day 24, month 4, year 2017.
		if (tokCnt == 3) {
			DD = Integer.parseInt(tokens[0]);
			MM = Integer.parseInt(tokens[1]);
			YYYY = Integer.parseInt(tokens[2]);
			return TDateTimeFactory.createDateTime(YYYY, MM, DD);
		}

		// Otherwise positions are fixed: "24042017" gives day 24, month 4, year 2017, characters
		// after the eighth are ignored, and text shorter than eight characters throws
		// StringIndexOutOfBoundsException.
		String YYYYs = Data.substring(4, 8);
		String MMs = Data.substring(2, 4);
		String DDs = Data.substring(0, 2);

		YYYY = Integer.parseInt(YYYYs);
		MM = Integer.parseInt(MMs);
		DD = Integer.parseInt(DDs);

		return TDateTimeFactory.createDateTime(YYYY, MM, DD);
	}

	/**
	 * Returns the first non-empty token of the semicolon-separated text that parses as a number,
	 * skipping tokens that throw NumberFormatException. "abc;12.5;x" gives 12.5, and an empty text
	 * or one with no numeric token gives zero.
	 */
	public static INumber dekodujIloscPunktow(String Rezerwa1) {
		String delimiters = "[;]";
		String[] tokens = Rezerwa1.split(delimiters);
		for (int i = 0; i < tokens.length; i++)
			if (tokens[i].length() > 0)
				try {
					INumber nval = TNumbersFactory.createNumber(tokens[i]);
					return nval;
				} catch (NumberFormatException e) {
				}
		return TNumbersFactory.ZERO;
	}

	/**
	 * Writes a balance back into the same text: the first token that is empty or numeric is
	 * replaced by the new amount formatted with pattern 0.0000, other tokens stay, and with no
	 * such token the amount is appended. "abc;;x" gets it in place of the empty token and "abc"
	 * becomes "abc;" plus the amount. String.split drops trailing empty tokens, so "abc;;" also
	 * becomes "abc;" plus the amount, and an empty text gives just the amount.
	 */
	public static String zakodujPunkty(String Rezerwa1, INumber NowaIloscPunktow) {
		String delimiters = "[;]";
		String[] tokens = Rezerwa1.split(delimiters);
		String tmp = "";
		boolean stala = false;

		for (int i = 0; i < tokens.length; i++)
			if (tokens[i].length() == 0) {
				tokens[i] = NowaIloscPunktow.toStringFormatted("0.0000");
				stala = true;
				break;
			} else
				try {
					INumber nval = TNumbersFactory.createNumber(tokens[i]);
					tokens[i] = NowaIloscPunktow.toStringFormatted("0.0000");
					stala = true;
					break;
				} catch (NumberFormatException e) {
				}

		if (!stala) {
			String NewTokens[] = new String[tokens.length + 1];
			for (int i = 0; i < tokens.length; i++)
				NewTokens[i] = tokens[i];
			NewTokens[tokens.length] = NowaIloscPunktow.toStringFormatted("0.0000");
			tokens = NewTokens;
		}

		for (int i = 0; i < tokens.length; i++) {
			if (i > 0)
				tmp = tmp + ";";
			tmp = tmp + tokens[i];
		}
		return tmp;
	}

	/**
	 * Location of a stored rule: the counter in its row names and whether it lies in the active
	 * group. The defaults, -1 and false, mean not found; readCounterByRuleId fills it in and
	 * writeRuleToDatabase takes it as its first argument.
	 */
	public static class CounterAndActiviti {
		public int counter = -1;
		public boolean isActive = false;
	}
	
}
