/*
 * Holds the rule kind codes (points is 0, discounts is 1) and the date filter values for rule
 * lists.
 */
package pl.com.galnolix.pos72db;

public class Pos72PointsRule {

    public final static int znRulePoints = 0;
    public final static int znRuleDiscounts = 1;
    
    public static enum RuleDateTypeFilter {
        WSZYSTKIE,
        AKTUALNE,
        PRZYSZLE,
        ZAKONCZONE,
        ODDATY
    };

}
