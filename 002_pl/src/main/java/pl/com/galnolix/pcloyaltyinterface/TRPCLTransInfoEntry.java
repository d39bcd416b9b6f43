/*
 * Holds the card's point balance before and after a transaction together with the per-rule
 * application entries. It derives total points gained and spent by summing the rule entries of
 * selected type codes.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLTransInfoEntry {

    private INumber pointsBefore = null;
    private INumber pointsAfter = null;
    private ArrayList<TRPCLRegulaInfo> regulaInfoList = new ArrayList();

    private TRPCLTransInfoEntry(INumber pointsBefore, INumber pointsAfter, ArrayList<TRPCLRegulaInfo> regulaInfoList) {
        this.regulaInfoList = regulaInfoList;
        this.pointsBefore = pointsBefore;
        this.pointsAfter = pointsAfter;
    }

    /**
     * The two balances are read from the body element, while ruleList holds the children of
     * ruleApplItems. Each child becomes one TRPCLRegulaInfo in the order given.
     */
    static TRPCLTransInfoEntry createFromXML(IXMLElement xml, IXMLElement[] ruleList) throws NoSuchFieldException {

        String pointsBefore = xml.getSubelementValueNoThrow("pointsBefore");
        String pointsAfter = xml.getSubelementValueNoThrow("pointsAfter");
        ArrayList<TRPCLRegulaInfo> regulaInfoList = new ArrayList();

        for (IXMLElement it : ruleList) {
            regulaInfoList.add(TRPCLRegulaInfo.createFromXML(it));
        }
        return new TRPCLTransInfoEntry(TNumbersFactory.createNumber(pointsBefore), TNumbersFactory.createNumber(pointsAfter), regulaInfoList);
    }

    public INumber getPointsBefore() {
        return pointsBefore;
    }

    public INumber getPointsAfter() {
        return pointsAfter;
    }

    /**
     * Adds before minus after for rules of type 2061 or 2066 and skips all other types. For
     * example, a 2061 rule going from 100 to 70 adds 30. An empty list yields ZERO.
     */
    public INumber getPointsOutcome() {
        INumber result = TNumbersFactory.ZERO;
        for (TRPCLRegulaInfo ri : regulaInfoList) {
            switch (ri.getTyp()) {
                case 2061:
                case 2066:
                    result = result.add(ri.getPointsBefore().subtract(ri.getPointsAfter()));
                    break;
            }
        }

        return result;
    }

    /**
     * Adds after minus before for rules of type 2011, 2012 or 2013. For example, a 2012 rule going
     * from 50 to 80 adds 30 to the total.
     */
    public INumber getPointsIncome() {
        INumber result = TNumbersFactory.ZERO;
        for (TRPCLRegulaInfo ri : regulaInfoList) {
            switch (ri.getTyp()) {
                case 2011:
                case 2012:
                case 2013:
                    result = result.add(ri.getPointsAfter().subtract(ri.getPointsBefore()));
                    break;
            }
        }

        return result;
    }

}
