/*
 * Builds, once when the class is initialized, four animation sequences that share the same frame
 * data but are colored with different palettes, and hands them out by index. The static
 * initializer fills a single character-to-ARGB map and constructs a sequence from it. It then
 * overwrites every entry with the next palette and constructs the next sequence. Reusing the map
 * this way works because each LoadProgressImageSequence constructor reads the map fully while
 * building its images and keeps no reference to it.
 */
package pl.com.galnolix.appbasegui.loadprogress;

import java.util.HashMap;
import java.util.Map;

class LoadProgressImages {

    /**
     * Indices into sequence and the valid arguments to getAnimationImageSequence; each one equals
     * the slot its palette is stored in below.
     */
    static final int ColorLightBlue = 0;
    static final int ColorDarkGrey = 1;
    static final int ColorRed = 2;
    static final int ColorBlack = 3;
    /**
     * Length 4 matches the four color constants. The array is declared before the static block, so
     * it already exists when the block stores into it. Every slot is filled before any static
     * method of this class can run.
     */
    private static LoadProgressImageSequence[] sequence = new LoadProgressImageSequence[4];

    /**
     * Takes one of the four color constants; any other value throws
     * ArrayIndexOutOfBoundsException. The same sequence object is returned on every call for a
     * given color.
     */
    static LoadProgressImageSequence getAnimationImageSequence(int color) {
        return sequence[color];
    }

    static {
        // One map is reused for all four palettes. Each block below puts all 33 keys, '0' to '9'
        // and 'a' to 'w', so no entry from an earlier palette survives into a later one.
        Map<Character, Integer> colorMap = new HashMap<Character, Integer>();

        // Values are ARGB ints as passed to BufferedImage.setRGB. Since 0 has zero alpha, '0' is a
        // transparent pixel in every palette.
        colorMap.put('0', 0);
        colorMap.put('1', -591622);
        colorMap.put('2', -1051658);
        colorMap.put('3', -1511950);
        colorMap.put('4', -1774865);
        colorMap.put('5', -2037779);
        colorMap.put('6', -789001);
        colorMap.put('7', -1577743);
        colorMap.put('8', -2169365);
        colorMap.put('9', -657415);
        colorMap.put('a', -920329);
        colorMap.put('b', -1840658);
        colorMap.put('c', -2038036);
        colorMap.put('d', -1709329);
        colorMap.put('e', -1117708);
        colorMap.put('f', -262916);
        colorMap.put('g', -1906450);
        colorMap.put('h', -986122);
        colorMap.put('i', -591623);
        colorMap.put('j', -4272935);
        colorMap.put('k', -4601642);
        colorMap.put('l', -3747106);
        colorMap.put('m', -1314829);
        colorMap.put('n', -3089692);
        colorMap.put('o', -2366486);
        colorMap.put('p', -3615521);
        colorMap.put('q', -197123);
        colorMap.put('r', -3221278);
        colorMap.put('s', -3944228);
        colorMap.put('t', -1249037);
        colorMap.put('u', -197380);
        colorMap.put('v', -3944227);
        colorMap.put('w', -4404263);

        // Must run before the next block's puts, because the constructor converts every pixel
        // using the map as it stands at this moment.
        sequence[ColorLightBlue] = new LoadProgressImageSequence(colorMap);


        // The second palette overwrites every key of the first one in place, so the map holds only
        // this palette before the next construction.
        colorMap.put('0', 0);
        colorMap.put('1', -1118482);
        colorMap.put('2', -2105377);
        colorMap.put('3', -3092272);
        colorMap.put('4', -3684409);
        colorMap.put('5', -4276546);
        colorMap.put('6', -1644826);
        colorMap.put('7', -3223858);
        colorMap.put('8', -4605511);
        colorMap.put('9', -1250068);
        colorMap.put('a', -1842205);
        colorMap.put('b', -3881788);
        colorMap.put('c', -4342339);
        colorMap.put('d', -3618616);
        colorMap.put('e', -2368549);
        colorMap.put('f', -460552);
        colorMap.put('g', -3947581);
        colorMap.put('h', -1973791);
        colorMap.put('i', -1184275);
        colorMap.put('j', -9145228);
        colorMap.put('k', -9803158);
        colorMap.put('l', -7960954);
        colorMap.put('m', -2697514);
        colorMap.put('n', -6513508);
        colorMap.put('o', -4934476);
        colorMap.put('p', -7697782);
        colorMap.put('q', -263173);
        colorMap.put('r', -6842473);
        colorMap.put('s', -8421505);
        colorMap.put('t', -2631721);
        colorMap.put('u', -394759);
        colorMap.put('v', -8289919);
        colorMap.put('w', -9276814);

        // Built from the map after all 33 keys have been replaced.
        sequence[ColorDarkGrey] = new LoadProgressImageSequence(colorMap);


        colorMap.put('0', 0);
        colorMap.put('1', -988952);
        colorMap.put('2', -1912110);
        colorMap.put('3', -2835268);
        colorMap.put('4', -3428690);
        colorMap.put('5', -3890526);
        colorMap.put('6', -1516324);
        colorMap.put('7', -2967368);
        colorMap.put('8', -4220262);
        colorMap.put('9', -1186588);
        colorMap.put('a', -1648424);
        colorMap.put('b', -3560790);
        colorMap.put('c', -3956576);
        colorMap.put('d', -3297104);
        colorMap.put('e', -2175796);
        colorMap.put('f', -461066);
        colorMap.put('g', -3626840);
        colorMap.put('h', -1846060);
        colorMap.put('i', -1120538);
        colorMap.put('j', -8374730);
        colorMap.put('k', -9034202);
        colorMap.put('l', -7253936);
        colorMap.put('m', -2505532);
        colorMap.put('n', -5934992);
        colorMap.put('o', -4549998);
        colorMap.put('p', -7055786);
        colorMap.put('q', -263430);
        colorMap.put('r', -6264728);
        colorMap.put('s', -7715258);
        colorMap.put('t', -2439482);
        colorMap.put('u', -329480);
        colorMap.put('v', -7583672);
        colorMap.put('w', -8506830);

        sequence[ColorRed] = new LoadProgressImageSequence(colorMap);


        // The final palette reuses the map again, with '0' kept transparent as in the others.
        colorMap.put('0', 0);
        colorMap.put('1', -1513240);
        colorMap.put('2', -2960686);
        colorMap.put('3', -4408132);
        colorMap.put('4', -5329234);
        colorMap.put('5', -6118750);
        colorMap.put('6', -2302756);
        colorMap.put('7', -4671304);
        colorMap.put('8', -6645094);
        colorMap.put('9', -1776412);
        colorMap.put('a', -2565928);
        colorMap.put('b', -5592406);
        colorMap.put('c', -6250336);
        colorMap.put('d', -5197648);
        colorMap.put('e', -3355444);
        colorMap.put('f', -592138);
        colorMap.put('g', -5723992);
        colorMap.put('h', -2829100);
        colorMap.put('i', -1644826);
        colorMap.put('j', -13224394);
        colorMap.put('k', -14277082);
        colorMap.put('l', -11513776);
        colorMap.put('m', -3881788);
        colorMap.put('n', -9408400);
        colorMap.put('o', -7171438);
        colorMap.put('p', -11119018);
        colorMap.put('q', -328966);
        colorMap.put('r', -9934744);
        colorMap.put('s', -12171706);
        colorMap.put('t', -3750202);
        colorMap.put('u', -460552);
        colorMap.put('v', -12040120);
        colorMap.put('w', -13487566);

        sequence[ColorBlack] = new LoadProgressImageSequence(colorMap);
    }
}
