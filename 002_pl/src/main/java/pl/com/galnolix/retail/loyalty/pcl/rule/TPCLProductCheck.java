/*
 * Chooses and implements the test that decides whether a sale line counts for a rule. Both factory
 * methods read the rule's parameter list, where types 11 and 12 say whether the product and
 * assortment lists include or exclude, and each returns one of six nested IPCLProductCheck
 * implementations. createCheckerTreshold also reads a mode (type 60) and include flags for the
 * release lists (types 15 and 16). Every checker rejects storno lines first. The set-based
 * checkers then match the line's product key and assortment against the rule's sets.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.HashSet;

import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.udr.UdrIdentifier;

public class TPCLProductCheck {

    /**
     * Scans every parameter. For type 11 or 12, param1 equal to 1 means include and any other
     * value means exclude, and a later parameter of the same type overwrites an earlier one.
     * checkPriceIsNotClosed reaches only the four set-based checkers.
     */
    public static IPCLProductCheck createChecker( IWebLoyaltyDiscountRule rule,
            boolean checkPriceIsNotClosed ) {
        Boolean productInclude = null;
        Boolean assortInclude = null;
        for( TWebParamDiscountRule param : rule.getParamList() ) {
            switch( param.getParamType() ) {
                case 11: // produkty: include / exclude
                    productInclude = new Boolean( param.getParam1() == 1 );
                    break;
                case 12: // asortyment: include / exclude
                    assortInclude = new Boolean( param.getParam1() == 1 );
                    break;
            }
        }
        // With neither type 11 nor type 12 present, no list filtering happens, and the returned
        // checker rejects closed-price lines even when checkPriceIsNotClosed is false.
        if( productInclude == null && assortInclude == null ) {
            return new TLocCheckProductStornoAndPriceNotClosed();
        }
        // If only one of the two params is set, the missing one takes the value of the other.
        if( productInclude == null ) productInclude = assortInclude;
        if( assortInclude == null ) assortInclude = productInclude;
        // Example: only type 11 with param1 = 1 gives productInclude = assortInclude = true, so
        // IncludeAssortInclude is built and a line qualifies if its product or its assortment is
        // listed.
        if( !productInclude && !assortInclude ) {
            return new TLocCheckProductExcludeAssortExclude( rule.getProductKeySet(),
                    rule.useCode(), rule.getAssortSet(), checkPriceIsNotClosed );
        } else if( !productInclude && assortInclude ) {
            return new TLocCheckProductExcludeAssortInclude( rule.getProductKeySet(),
                    rule.useCode(), rule.getAssortSet(), checkPriceIsNotClosed );
        } else if( productInclude && !assortInclude ) {
            return new TLocCheckProductIncludeAssortExclude( rule.getProductKeySet(),
                    rule.useCode(), rule.getAssortSet(), checkPriceIsNotClosed );
        } else if( productInclude && assortInclude ) {
            return new TLocCheckProductIncludeAssortInclude( rule.getProductKeySet(),
                    rule.useCode(), rule.getAssortSet(), checkPriceIsNotClosed );
        }
        return new TLocCheckProductStornoAndPriceNotClosed();
    }

    /**
     * Reads types 11 and 12 as createChecker does, plus type 60 for the mode and types 15 and 16
     * for the release-list flags; a missing mode counts as 0. Every set-based checker built here
     * gets checkPriceIsNotClosed = false, so the price state never filters in those branches.
     */
    public static IPCLProductCheck createCheckerTreshold(
            IWebLoyaltyDiscountRule rule ) {
        // zmienne do filtrowania zakupow
        Boolean productInclude = null;
        Boolean assortInclude = null;
        Integer mode = null;
        Boolean releaseProductInclude = null;
        Boolean releaseAssortInclude = null;
        
        for( TWebParamDiscountRule param : rule.getParamList() ) {
            switch( param.getParamType() ) {
                case 11:
                    productInclude = new Boolean( param.getParam1() == 1 );
                    break;
                case 12:
                    assortInclude = new Boolean( param.getParam1() == 1 );
                    break;
                case 60: // tryb
                    mode = param.getParam1();
                    break;
                case 15: {
                    releaseProductInclude = new Boolean( param.getParam1() == 1 );
                    break;
                }
                case 16: {
                    releaseAssortInclude = new Boolean( param.getParam1() == 1 );
                    break;
                }
            }
        }
        
        if( mode == null ) {
            mode = 0;
        }
        switch( mode ) {
            // tylko posrednie
            case 0:
                // Mode 0 filters nothing: any non-storno line counts, whatever its product or
                // price state.
                return new TLocCheckProductOnlyStorno();
            // bezposrednie i posrednie
            case 1: {
            	HashSet<String> productKeySet = rule.getProductKeySet();
            	HashSet<String> assortSet = rule.getAssortSet();
            	// For this rule type the lists always include, and the empty assortment set leaves
            	// only the product keys to decide, whatever params 11 and 12 say.
            	if( rule.getType() ==  IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdIlosciTow ) {
            		return new TLocCheckProductIncludeAssortInclude(
            				productKeySet,rule.useCode(), new HashSet<String>(),false );
            	}
                // Needs param 11 or 12; if only one is set, the missing one takes the value of
                // the other.
                if( productInclude == null ) productInclude = assortInclude;
                if( assortInclude == null ) assortInclude = productInclude;
                if( !productInclude && !assortInclude ) {
                    return new TLocCheckProductExcludeAssortExclude( productKeySet,
                            rule.useCode(), assortSet , false);
                } else if( !productInclude && assortInclude ) {
                    return new TLocCheckProductExcludeAssortInclude( productKeySet,
                            rule.useCode(), assortSet , false);
                } else if( productInclude && !assortInclude ) {
                    return new TLocCheckProductIncludeAssortExclude( productKeySet,
                            rule.useCode(), assortSet , false);
                } else if( productInclude && assortInclude ) {
                    return new TLocCheckProductIncludeAssortInclude( productKeySet,
                            rule.useCode(), assortSet , false);
                }
            	break;
            }
            // odzyskanie poziomu
            case 2:
            	// Mode 2 ignores the lists and requires a non-storno line with an open price.
            	return new TLocCheckProductStornoAndPriceNotClosed();
            case 3: {
                // tu wybór produktów, od których zeruje licznik - mogą być inne
                // niż z którego buduje licznik
                HashSet<String> productIdSet = rule.getReleaseProductIdSet();
                HashSet<String> assortSet = rule.getReleaseAssortSet();
                // The flags from params 15 and 16 are unboxed here with no fallback between them,
                // unlike mode 1, so a rule in this mode is expected to carry both.
                if( !releaseProductInclude && !releaseAssortInclude ) {
                    return new TLocCheckProductExcludeAssortExclude( productIdSet,
                            rule.useCode(), assortSet , false);
                } else if( !releaseProductInclude && releaseAssortInclude ) {
                    return new TLocCheckProductExcludeAssortInclude( productIdSet,
                            rule.useCode(), assortSet , false);
                } else if( releaseProductInclude && !releaseAssortInclude ) {
                    return new TLocCheckProductIncludeAssortExclude( productIdSet,
                            rule.useCode(), assortSet , false);
                } else if( releaseProductInclude && releaseAssortInclude ) {
                    return new TLocCheckProductIncludeAssortInclude( productIdSet,
                            rule.useCode(), assortSet , false);
                }
                break;
            }
            default:
                // Any other mode value behaves like mode 0.
                return new TLocCheckProductOnlyStorno();
        }
        return new TLocCheckProductOnlyStorno();
    }

    /**
     * A listed product always qualifies, even in an excluded assortment, and an unlisted product
     * qualifies unless its assortment is excluded. Example: with product P listed and assortment A
     * excluded, P in A gives true, another product in A gives false and another product in
     * assortment B gives true.
     */
    static class TLocCheckProductIncludeAssortExclude implements
            IPCLProductCheck {

        private HashSet<String> includeProductSet = new HashSet<String>();
        private boolean useCode;
        private HashSet<String> excludeAssortSet = new HashSet<String>();
        private boolean checkPriceIsNotClosed = true;

        /**
         * Stores the passed set references, replacing the empty initialiser sets; the other three
         * set-based checkers do the same.
         */
        public TLocCheckProductIncludeAssortExclude(
                HashSet<String> includeProductSet,
                boolean useCode,
                HashSet<String> excludeAssortSet, boolean checkPriceIsNotClosed ) {
            super();
            this.includeProductSet = includeProductSet;
            this.useCode = useCode;
            this.excludeAssortSet = excludeAssortSet;
            this.checkPriceIsNotClosed = checkPriceIsNotClosed;
        }

        @Override
        public boolean check( boolean isStorno, UdrIdentifier product, String code,
                UdrIdentifier assort, boolean priceNotClosed ) {
            // The same order holds in every set-based checker: storno lines are rejected first,
            // then, when checkPriceIsNotClosed is set, lines whose price is closed.
            if( isStorno ) {
                return false;
            }
            if( checkPriceIsNotClosed && !priceNotClosed ) {
                return false;
            }
            // With useCode the product set is matched by the line's code string, otherwise by the
            // product identifier's hash code. Assortment sets are always matched by the assortment
            // identifier's hash code.
            String key = useCode ? code : product.getHashCode();
            if( includeProductSet.contains( key ) ) {
                return true;
            }
            // assort must be non-null whenever the product key is not in the include set, because
            // it is dereferenced only on this path.
            if( excludeAssortSet.contains( assort.getHashCode() ) ) {
                return false;
            }
            return true;
        }
    }

    /**
     * Only lines in an included assortment qualify, and an excluded product is rejected even
     * there. Example: with product P excluded and assortment A included, P in A gives false,
     * another product in A gives true, and any line outside A gives false.
     */
    static class TLocCheckProductExcludeAssortInclude implements
            IPCLProductCheck {

        private HashSet<String> excludeProductSet = new HashSet<String>();
        private boolean useCode = false;
        private HashSet<String> includeAssortSet = new HashSet<String>();
        private boolean checkPriceIsNotClosed = true;

        public TLocCheckProductExcludeAssortInclude(
                HashSet<String> excludeProductSet,
                boolean useCode,
                HashSet<String> includeAssortSet, boolean checkPriceIsNotClosed ) {
            super();
            this.excludeProductSet = excludeProductSet;
            this.useCode = useCode;
            this.includeAssortSet = includeAssortSet;
            this.checkPriceIsNotClosed = checkPriceIsNotClosed;
        }

        @Override
        public boolean check( boolean isStorno, UdrIdentifier product, String code,
                UdrIdentifier assort, boolean priceNotClosed ) {
            if( isStorno ) {
                return false;
            }
            if( checkPriceIsNotClosed && !priceNotClosed ) {
                return false;
            }
            String key = useCode ? code : product.getHashCode();
            if( excludeProductSet.contains( key ) ) {
                return false;
            }
            if( includeAssortSet.contains( assort.getHashCode() ) ) {
                return true;
            }
            return false;
        }

    }

    /**
     * Every line qualifies except a listed product or a product from a listed assortment. With
     * both sets empty, every non-storno line qualifies, provided its price is open when that check
     * is on.
     */
    static class TLocCheckProductExcludeAssortExclude implements
            IPCLProductCheck {

        private HashSet<String> excludeProductSet = new HashSet<String>();
        private boolean useCode = false;
        private HashSet<String> excludeAssortSet = new HashSet<String>();
        private boolean checkPriceIsNotClosed = true;

        public TLocCheckProductExcludeAssortExclude(
                HashSet<String> excludeProductSet,
                boolean useCode,
                HashSet<String> excludeAssortSet, boolean checkPriceIsNotClosed ) {
            super();
            this.excludeProductSet = excludeProductSet;
            this.useCode = useCode;
            this.excludeAssortSet = excludeAssortSet;
            this.checkPriceIsNotClosed = checkPriceIsNotClosed;
        }

        @Override
        public boolean check( boolean isStorno, UdrIdentifier product, String code,
                UdrIdentifier assort, boolean priceNotClosed ) {
            if( isStorno ) {
                return false;
            }
            if( checkPriceIsNotClosed && !priceNotClosed ) {
                return false;
            }
            String key = useCode ? code : product.getHashCode();
            if( excludeProductSet.contains( key ) ) {
                return false;
            }
            if( excludeAssortSet.contains( assort.getHashCode() ) ) {
                return false;
            }
            return true;
        }

    }

    /**
     * A line qualifies if either its product key or its assortment is listed, so with both sets
     * empty nothing qualifies. The Regula_RabatOdIlosciTow branch of createCheckerTreshold passes
     * an empty assortment set, so there only products count.
     */
    static class TLocCheckProductIncludeAssortInclude implements
            IPCLProductCheck {

        private HashSet<String> includeProductSet = new HashSet<String>();
        private boolean useCode = false;
        private HashSet<String> includeAssortSet = new HashSet<String>();
        private boolean checkPriceIsNotClosed = true;

        public TLocCheckProductIncludeAssortInclude(
                HashSet<String> includeProductSet,
                boolean useCode,
                HashSet<String> includeAssortSet, boolean checkPriceIsNotClosed ) {
            super();
            this.includeProductSet = includeProductSet;
            this.useCode = useCode;
            this.includeAssortSet = includeAssortSet;
            this.checkPriceIsNotClosed = checkPriceIsNotClosed;
        }

        @Override
        public boolean check( boolean isStorno, UdrIdentifier product, String code,
                UdrIdentifier assort, boolean priceNotClosed ) {
            if( isStorno ) {
                return false;
            }
            if( checkPriceIsNotClosed && !priceNotClosed ) {
                return false;
            }
            String key = useCode ? code : product.getHashCode();
            if( includeProductSet.contains( key ) ) {
                return true;
            }
            if( includeAssortSet.contains( assort.getHashCode() ) ) {
                return true;
            }
            return false;
        }
    }

    /**
     * Rejects only storno lines. Product, code, assortment and price state are never read, so null
     * values for them are accepted.
     */
    static class TLocCheckProductOnlyStorno implements IPCLProductCheck {

        public TLocCheckProductOnlyStorno() {
            super();
        }

        @Override
        public boolean check( boolean isStorno, UdrIdentifier product, String code,
                UdrIdentifier assort, boolean priceNotClosed ) {
            if( isStorno ) {
                return false;
            }
            return true;
        }

    }

    /**
     * Rejects storno lines and closed-price lines and ignores any product lists. Unlike the
     * set-based checkers, its price test cannot be switched off.
     */
    public static class TLocCheckProductStornoAndPriceNotClosed implements
            IPCLProductCheck {

        @Override
        public boolean check( boolean isStorno, UdrIdentifier product, String code,
                UdrIdentifier assort, boolean priceNotClosed ) {
            if( isStorno ) {
                return false;
            }
            if( !priceNotClosed ) {
                return false;
            }
            return true;
        }

    }
}
