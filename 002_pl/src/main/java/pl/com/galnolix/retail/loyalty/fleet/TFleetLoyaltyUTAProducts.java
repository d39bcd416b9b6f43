package pl.com.galnolix.retail.loyalty.fleet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lista produktów UTA i uprawnień kart UTA. Tabela pochodzi od operatora UTA i jest wczytywana
 * z pliku UTAProducts.txt w katalogu roboczym programu, linie (pola rozdzielone ';'):
 * <pre>
 * P;kod produktu;grupa;opis       - produkt UTA należący do grupy
 * S;service code 1;service code 2;grupa[,grupa...] - grupy dozwolone dla karty o tych kodach
 * </pre>
 * Bez pliku żaden kod nie jest poprawnym kodem produktu UTA.
 */
class TFleetLoyaltyUTAProducts {

    private static TFleetLoyaltyUTAProducts instance = null;

    private final HashMap<String, String[]> products = new HashMap<String, String[]>();
    private final HashMap<String, Set<String>> allowedGroups = new HashMap<String, Set<String>>();

    static synchronized TFleetLoyaltyUTAProducts getInstance() {
        if (instance == null) {
            instance = new TFleetLoyaltyUTAProducts(new File("UTAProducts.txt"));
        }
        return instance;
    }

    private TFleetLoyaltyUTAProducts(File file) {
        if (!file.exists()) {
            return;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] f = line.split(";", -1);
                if (f.length >= 4 && f[0].trim().equals("P")) {
                    products.put(f[1].trim(), new String[] { f[2].trim(), f[3].trim() });
                } else if (f.length >= 4 && f[0].trim().equals("S")) {
                    Set<String> groups = new LinkedHashSet<String>();
                    for (String g : f[3].split(",")) {
                        if (!g.trim().isEmpty()) {
                            groups.add(g.trim());
                        }
                    }
                    allowedGroups.put(key(f[1].trim(), f[2].trim()), groups);
                }
            }
        } catch (IOException ex) {
            products.clear();
            allowedGroups.clear();
        }
    }

    private static String key(Object sc1, Object sc2) {
        return sc1 + "/" + sc2;
    }

    boolean isCodeValid(String code) {
        return products.containsKey(code);
    }

    String getCodeDescription(String code) {
        String[] p = products.get(code);
        return p == null ? "" : p[1];
    }

    /**
     * Czy karta o podanych kodach (service code 1 i 2) może kupić produkt o tym kodzie.
     */
    boolean isSaleAllowed(String code, int sc1, int sc2) {
        String[] p = products.get(code);
        Set<String> groups = allowedGroups.get(key(sc1, sc2));
        return p != null && groups != null && groups.contains(p[0]);
    }

    /**
     * Grupy dozwolone dla karty, rozdzielone przecinkami; pusty tekst, gdy brak uprawnień.
     */
    String getAllowedGroups(int sc1, int sc2) {
        Set<String> groups = allowedGroups.get(key(sc1, sc2));
        return groups == null ? "" : String.join(", ", groups);
    }
}
