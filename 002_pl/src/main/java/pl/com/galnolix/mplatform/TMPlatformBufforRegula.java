/*
 * Keeps in-memory buffers in plain HashMaps without synchronization: rules by string key, printout
 * texts by rule code, and a set of shop ids for each rule id.
 */
package pl.com.galnolix.mplatform;

import java.util.HashMap;
import java.util.HashSet;

class TMPlatformBufforRegula {

    private HashMap<String, TMPlatformRegula> locBuffRuleMap = new HashMap<String, TMPlatformRegula>();
    private HashMap<Integer, String> locBuffPrintOut = new HashMap<Integer, String>();
    private HashMap<Integer, HashSet<Integer>> regulaSklepMap = new HashMap<Integer, HashSet<Integer>>();

    /**
     * Putting a rule under an existing key replaces the earlier rule.
     */
    public void addRegula(String key, TMPlatformRegula regula) {
        locBuffRuleMap.put(key, regula);
    }

    public TMPlatformRegula getRegula(String key) {
        return locBuffRuleMap.get(key);
    }

    public boolean containsRegula(String key) {
        return locBuffRuleMap.containsKey(key);
    }

    /**
     * A set is created only for a rule's first shop, and repeated pairs leave the map unchanged.
     * For example, adding (5,1), (5,2) and (5,1) leaves rule 5 with the shops {1,2}.
     */
    public void addRegulaSklepId(int regulaId, int sklepId) {
        HashSet<Integer> set = new HashSet<Integer>();
        if (!regulaSklepMap.containsKey(regulaId)) {
            set.add(sklepId);
            regulaSklepMap.put(regulaId, set);

        } else if (!regulaSklepMap.get(regulaId).contains(sklepId)) {
            set = regulaSklepMap.get(regulaId);
            set.add(sklepId);
            regulaSklepMap.put(regulaId, set);
        }
    }

    /**
     * An unknown rule id is ignored. Removing a rule's last shop leaves an empty set under that
     * rule, for which containsRegulaSklepId returns false.
     */
    public void removeRegulaSklepId(int regulaId, int sklepId) {
        if (regulaSklepMap.containsKey(regulaId)) {
            regulaSklepMap.get(regulaId).remove(sklepId);
        }
    }

    public boolean containsRegulaSklepId(int regulaId, int sklepId) {
        if (!regulaSklepMap.containsKey(regulaId)) {
            return false;
        }
        return regulaSklepMap.get(regulaId).contains(sklepId);
    }

    /**
     * A later printout for the same rule code replaces the earlier one.
     */
    public void addPrintout(int regulaKod, String printout) {
        locBuffPrintOut.put(regulaKod, printout);
    }

    public String getPrintout(int regulaKod) {
        return locBuffPrintOut.get(regulaKod);
    }
}
