/*
 * Reads a fixed-width text file decoded as CP852 and groups the name field of every line under the
 * integer PLU taken from its leading columns. Then it prints, in ascending order, each PLU that
 * occurs on more than one line, together with its occurrence count and a final total. Data moves
 * from the reader into mapaPlu, then into a set of duplicated keys, then into a sorted list that
 * is printed.
 */
package test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TestPcPos3ParseTowaryTxt {

    public static void main(String[] args) throws NumberFormatException, IOException {
        HashMap<Integer, ArrayList<String>> mapaPlu = new HashMap<Integer, ArrayList<String>>();
        File plikTowaryTxt = new File("C:/Testy/towary20000.txt");
        System.out.println("########################## "+plikTowaryTxt.getName()+" ######################################");
        
        System.out.println("------------------------- WSZYSTKIE TOWARY ------------------------------------");
        // The CP852 charset is set explicitly so decoding does not depend on the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(plikTowaryTxt), "CP852"));
        String linia = "";
        while((linia = reader.readLine()) != null){
            // PLU w kolumnach 1-7, nazwa w kolumnach 34-54
            int plu = Integer.parseInt(linia.substring(1, 7).trim());
            String nazwa = linia.substring(34, 54).trim();
            // Every line with the same PLU appends to one list, so the list size equals the number
            // of occurrences; for example, a PLU found on three lines ends up with three names.
            ArrayList<String> lstNazwa = mapaPlu.get(plu);
            if(lstNazwa == null)
                lstNazwa = new ArrayList<String>();
            lstNazwa.add(nazwa);
            mapaPlu.put(plu, lstNazwa);
        }
        // A set, so each duplicated PLU is printed once however many lines share it.
        HashSet<Integer> lstPowielonePlu = new HashSet<Integer>();
        System.out.println("------------------------- POWIELONE PLU ---------------------------------------");
        for(Map.Entry<Integer, ArrayList<String>> rekord : mapaPlu.entrySet()){
            if(rekord.getValue().size()>1){
                for(int i = 0; i < rekord.getValue().size(); i++){
                    lstPowielonePlu.add(rekord.getKey());
                }
            }
        }
        int licznik_powielonych = 0;
        int znaki_pod_rzad=0;
        ArrayList<Integer> lstPowielonePlu2 = new ArrayList<Integer>(lstPowielonePlu);
        // HashMap iteration order is unspecified, so the keys are copied into a list and sorted to
        // get ascending output.
        Collections.sort(lstPowielonePlu2);
        for(Integer plu : lstPowielonePlu2){
            licznik_powielonych++;
            // %7d pads the PLU to seven characters and %2d pads the count to two; for example, PLU
            // 123 on three lines prints as "    123( 3)".
            System.out.print(String.format("%7d(%2d)",plu,mapaPlu.get(plu).size()));
            znaki_pod_rzad++;
            // The counter reaches 11 on the eleventh entry, so each output row holds eleven
            // entries: ten followed by commas and the eleventh by a line break.
            if(znaki_pod_rzad>10){
                znaki_pod_rzad=0;
                System.out.println();
            }else System.out.print(',');
        }
        System.out.println("\n ********************************************************************************************************************************************************" +
        				"\n Powielonych PLU: "+licznik_powielonych);
    }

}
