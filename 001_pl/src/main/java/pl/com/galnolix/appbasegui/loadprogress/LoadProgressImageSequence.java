/*
 * Builds the eight frames of one looping load-progress animation from compact text pixel data.
 * Each frame string is first expanded by decode, which replaces four marker characters with runs
 * of repeated characters, giving one character per pixel of a 31 by 31 image. The constructor then
 * passes each expanded string to getImage. getImage looks every character up in the caller's color
 * map, writes that ARGB value into a new image, and the result is wrapped in an ImageIcon. All of
 * this work happens once in the constructor, so the map is read only during construction and the
 * finished frames no longer depend on it.
 */
package pl.com.galnolix.appbasegui.loadprogress;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Klasa obiektu zawierającego wszystkie klatki jednej animowanej sekwencji.
 */
class LoadProgressImageSequence {

    /**
     * Width and height in pixels of every frame. After decode, each frame string must supply at
     * least SIZE * SIZE = 961 characters, because getImage reads that many.
     */
    private static final int SIZE = 31;
    /**
     * Encoded pixels of the first frame. The literals use '&', '%', '#' and '@' as shorthand for
     * runs, and every character left after expansion must be a key of the color map passed to the
     * constructor.
     */
    private static final String frame0Data = ""
            + "@@12345054321@@@"
            + "&67#80#876@@&"
            + "093#8880#88839@@"
            + "0ab##0##ba@@"
            + "c##80##8c@&"
            + "ac0##80##80ca@"
            + "9b880#de9f0f9ed#088b9"
            + "&03#08gh@&"
            + "0hg80#3&6#880i@@"
            + "0i0#886007#8g9@@"
            + "&9g#8701#88h@@@"
            + "h#8812#8d@@@"
            + "00d#823#8e@@@"
            + "00e#834#89@@@"
            + "009#845#8f@@@"
            + "00f#85@@@@@@"
            + "0j%1@@@"
            + "00f#85l%m@@@"
            + "009#84n%o@@@"
            + "00e#838%pq@@@"
            + "0d#82e%k5@@@"
            + "h#8810r%st@@"
            + "&9g#8700d%k0i@@"
            + "0i0#88600unkkkk08gh@"
            + "&0hg80#3&0tvkk0#de9f0f9ed#088b9"
            + "@bw0##80##80ca@"
            + "&c##80##8c@@"
            + "ab##0##ba@@"
            + "093#8880#88839@@"
            + "&067#80#876@@@"
            + "&12345054321@@";
    /**
     * Same encoding as frame0Data; its image is stored at index 1 of the frames array.
     */
    private static final String frame1Data = ""
            + "@@12345054321@@@"
            + "&67#80#876@@&"
            + "093#8880#88839@@"
            + "0ab##0##ba@@"
            + "c##80##8c@&"
            + "ac0##80##80ca@"
            + "9b880#de9f0f9ed#088b9"
            + "&03#08gh@&"
            + "0hg80#3&6#880i@@"
            + "0i0#886007#8g9@@"
            + "&9g#8701#88h@@@"
            + "h#8812#8d@@@"
            + "00d#823#8e@@@"
            + "00e#834#89@@@"
            + "009#845#8f@@@"
            + "00f#85@@@@@@"
            + "05#8f@@@"
            + "00f#854#89@@@"
            + "009#843#8e@@@"
            + "00e#832#8d@@@"
            + "00d#821#88h@@@"
            + "h#88107#8g9@@"
            + "&9g#87006#880t@@"
            + "0i0#886&3#0ks5q@"
            + "&hg80#3&09b880kkkkpom10f9ed#088b9"
            + "@ac0%kkkk0##80ca@"
            + "&w%kkkk0##8c@@"
            + "bv%kkk0##ba@@"
            + "0tn%kk0#88839@@"
            + "&udr%0#876@@@"
            + "&e8nlj054321@@";
    private static final String frame2Data = ""
            + "@@12345054321@@@"
            + "&67#80#876@@&"
            + "093#8880#88839@@"
            + "0ab##0##ba@@"
            + "c##80##8c@&"
            + "ac0##80##80ca@"
            + "9b880#de9f0f9ed#088b9"
            + "&03#08gh@&"
            + "0hg80#3&6#880i@@"
            + "0i0#886007#8g9@@"
            + "&9g#8701#88h@@@"
            + "h#8812#8d@@@"
            + "00d#823#8e@@@"
            + "00e#834#89@@@"
            + "009#845#8f@@@"
            + "00f#85@@@@@@"
            + "05#8f@@@"
            + "00f#854#89@@@"
            + "009#843#8e@@@"
            + "00e#832#8d@@@"
            + "00d#821#88h@@@"
            + "h#88107#8g9@@"
            + "&9g#87006#880i@@"
            + "0t0#886&3#08gh@"
            + "&q5sk0#3&09b880#de9f01mopkkkk088b9"
            + "@ac0##80%kkkk0ca@"
            + "&c##80%kkkkw@@"
            + "ab##0%kkkvb@@"
            + "093#8880%kknt@@"
            + "&067#80%rdu@@@"
            + "00123450jln8e@@";
    private static final String frame3Data = ""
            + "@@12345054321@@@"
            + "&67#80#876@@&"
            + "093#8880#88839@@"
            + "0ab##0##ba@@"
            + "c##80##8c@&"
            + "ac0##80##80ca@"
            + "9b880#de9f0f9ed#088b9"
            + "&03#08gh@&"
            + "0hg80#3&6#880i@@"
            + "0i0#886007#8g9@@"
            + "&9g#8701#88h@@@"
            + "h#8812#8d@@@"
            + "00d#823#8e@@@"
            + "00e#834#89@@@"
            + "009#845#8f@@@"
            + "00f#85@@@@@@"
            + "05#8f@@@"
            + "001%j4#89@@@"
            + "00m%l3#8e@@@"
            + "00o%n2#8d@@@"
            + "0qp%81#88h@@@"
            + "5%ke07#8g9@@"
            + "&ts%r006#880i@@"
            + "0i0%kd&3#08gh@"
            + "&0hg80kkkknu&9b880#de9f0f9ed#0kkvt@"
            + "ac0##80##80wb@"
            + "&c##80##8c@@"
            + "ab##0##ba@@"
            + "093#8880#88839@@"
            + "&067#80#876@@@"
            + "&12345054321@@";
    private static final String frame4Data = ""
            + "@@12345054321@@@"
            + "&67#80#876@@&"
            + "093#8880#88839@@"
            + "0ab##0##ba@@"
            + "c##80##8c@&"
            + "ac0##80##80wb@"
            + "9b880#de9f0f9ed#0kkvt"
            + "&03#08gh@&"
            + "0hg80kkkknu006#880i@@"
            + "0i0%kd007#8g9@@"
            + "&ts%r01#88h@@@"
            + "5%ke2#8d@@@"
            + "0qp%83#8e@@@"
            + "00o%n4#89@@@"
            + "00m%l5#8f@@@"
            + "001%j@@@@@@"
            + "05#8f@@@"
            + "00f#854#89@@@"
            + "009#843#8e@@@"
            + "00e#832#8d@@@"
            + "00d#821#88h@@@"
            + "h#88107#8g9@@"
            + "&9g#87006#880i@@"
            + "0i0#886&3#08gh@"
            + "&0hg80#3&09b880#de9f0f9ed#088b9"
            + "@ac0##80##80ca@"
            + "&c##80##8c@@"
            + "ab##0##ba@@"
            + "093#8880#88839@@"
            + "&067#80#876@@@"
            + "&12345054321@@";
    private static final String frame5Data = ""
            + "@@123450jln8e@@@"
            + "&67#80%rdu@@&"
            + "93#8880%kknt@@"
            + "0ab##0%kkkvb@@"
            + "c##80%kkkkw@&"
            + "ac0##80%kkkk0ca@"
            + "9b880#de9f01mopkkkk088b9"
            + "&03#08gh@&"
            + "q5sk0#3&6#880i@@"
            + "0t0#886007#8g9@@"
            + "&9g#8701#88h@@@"
            + "h#8812#8d@@@"
            + "00d#823#8e@@@"
            + "00e#834#89@@@"
            + "009#845#8f@@@"
            + "00f#85@@@@@@"
            + "05#8f@@@"
            + "00f#854#89@@@"
            + "009#843#8e@@@"
            + "00e#832#8d@@@"
            + "00d#821#88h@@@"
            + "h#88107#8g9@@"
            + "&9g#87006#880i@@"
            + "0i0#886&3#08gh@"
            + "&0hg80#3&09b880#de9f0f9ed#088b9"
            + "@ac0##80##80ca@"
            + "&c##80##8c@@"
            + "ab##0##ba@@"
            + "093#8880#88839@@"
            + "&067#80#876@@@"
            + "&12345054321@@";
    private static final String frame6Data = ""
            + "@@e8nlj054321@@@"
            + "00udr%0#876@@&"
            + "0tn%kk0#88839@@"
            + "0bv%kkk0##ba@@"
            + "w%kkkk0##8c@&"
            + "ac0%kkkk0##80ca@"
            + "9b880kkkkpom10f9ed#088b9"
            + "&03#0ks5q@&"
            + "hg80#3&6#880t@@"
            + "0i0#886007#8g9@@"
            + "&9g#8701#88h@@@"
            + "h#8812#8d@@@"
            + "00d#823#8e@@@"
            + "00e#834#89@@@"
            + "009#845#8f@@@"
            + "00f#85@@@@@@"
            + "05#8f@@@"
            + "00f#854#89@@@"
            + "009#843#8e@@@"
            + "00e#832#8d@@@"
            + "00d#821#88h@@@"
            + "h#88107#8g9@@"
            + "&9g#87006#880i@@"
            + "0i0#886&3#08gh@"
            + "&0hg80#3&09b880#de9f0f9ed#088b9"
            + "@ac0##80##80ca@"
            + "&c##80##8c@@"
            + "ab##0##ba@@"
            + "093#8880#88839@@"
            + "&067#80#876@@@"
            + "&12345054321@@";
    /**
     * Last frame, stored at index 7. Adding a frame needs both a new string here and an entry in
     * the constructor's frameData array, which sets the number of frames.
     */
    private static final String frame7Data = ""
            + "@@12345054321@@@"
            + "&67#80#876@@&"
            + "093#8880#88839@@"
            + "0ab##0##ba@@"
            + "c##80##8c@&"
            + "bw0##80##80ca@"
            + "tvkk0#de9f0f9ed#088b9"
            + "&unkkkk08gh@"
            + "&0hg80#3&d%k0i@@"
            + "0i0#88600r%st@@"
            + "&9g#870e%k5@@@"
            + "h#8818%pq@@@"
            + "0d#82n%o@@@"
            + "00e#83l%m@@@"
            + "009#84j%1@@@"
            + "00f#85@@@@@@"
            + "05#8f@@@"
            + "00f#854#89@@@"
            + "009#843#8e@@@"
            + "00e#832#8d@@@"
            + "00d#821#88h@@@"
            + "h#88107#8g9@@"
            + "&9g#87006#880i@@"
            + "0i0#886&3#08gh@"
            + "&0hg80#3&09b880#de9f0f9ed#088b9"
            + "@ac0##80##80ca@"
            + "&c##80##8c@@"
            + "ab##0##ba@@"
            + "093#8880#88839@@"
            + "&067#80#876@@@"
            + "&12345054321@@";
    /**
     * One icon per frame, in the order of the frameData array built in the constructor, and
     * assigned only there.
     */
    private ImageIcon[] frames;

    /**
     * Returns the array held by this object itself, so any change a caller makes to its elements
     * is seen by every other user of this sequence.
     */
    ImageIcon[] getFrames() {
        return frames;
    }

    /**
     * Expands all eight strings first, then builds one ImageIcon per string. colorMap must map
     * every character that appears after decode to an ARGB int; otherwise the lookup in getImage
     * yields null and unboxing it throws NullPointerException.
     */
    LoadProgressImageSequence(Map<Character, Integer> colorMap) {
        String[] frameData = {decode(frame0Data), decode(frame1Data), decode(frame2Data), decode(frame3Data),
            decode(frame4Data), decode(frame5Data), decode(frame6Data), decode(frame7Data)};
        // Sizing from frameData keeps the array and the loop in step with the number of frame
        // strings listed in the initializer above.
        frames = new ImageIcon[frameData.length];
        for (int frame = 0; frame < frameData.length; frame++) {
            frames[frame] = new ImageIcon(
                    getImage(
                            frameData[frame].toCharArray(),
                            SIZE,
                            SIZE,
                            colorMap));
        }
    }

    /**
     * Fills a new ARGB image, consuming the characters in order through the running index p. With
     * 31 rows, the character at p = x * 31 + y lands at column x, row y, so character 31 is the
     * top pixel of the second column. Characters past the last pixel are ignored, and a shorter
     * array raises ArrayIndexOutOfBoundsException.
     */
    private Image getImage(char[] pixels, int w, int h, Map<Character, Integer> colorMap) {
        // TYPE_INT_ARGB keeps the alpha byte of each map value, so a value of 0 gives a fully
        // transparent pixel.
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int p = 0;
        // pixel data is stored column by column
        for (int x = 0; x < h; x++) {
            for (int y = 0; y < w; y++) {
                bi.setRGB(x, y, colorMap.get(pixels[p++]));
            }
        }
        return bi;
    }

    private static String code(String s) {
        return s
                .replaceAll("00000", "@")
                .replaceAll("8888", "#")
                .replaceAll("kkkkk", "%")
                .replaceAll("000", "&");
    }

    /**
     * Expands the run markers: '&' to three '0', '%' to five 'k', '#' to four '8' and '@' to five
     * '0'. For example, "&1#" becomes "00018888". None of the expansions contains a marker, so the
     * order of the four replacements does not change the result. The markers are not regex
     * metacharacters, so replaceAll matches them literally.
     */
    private static String decode(String s) {
        return s
                .replaceAll("&", "000")
                .replaceAll("%", "kkkkk")
                .replaceAll("#", "8888")
                .replaceAll("@", "00000");
    }
}
