/*
 * Loads a label layout from a KKS binary file into a TLabelFormat. readFromKKS reads a fixed
 * 91-byte header, which kksReadHeader validates and turns into an empty format, then a one-byte
 * field count, one type code per field, and each field's record in that order. Records of types 1
 * to 5 have fixed sizes and are fetched whole by getFieldBytes before a kks parser decodes them;
 * images vary in length, so kksReadImage reads the stream itself. Enum values are looked up by
 * byte index with a fallback constant. Read and format errors surface as ELabelPrintingException.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import pl.com.galnolix.stela.tools.TTools;

public class TLabelFormatSaver {

    public TLabelFormatSaver() {
    }

    /**
     * Parses the file in one pass over a single stream, so the field reads must follow the order
     * of the type codes; each record consumed moves the stream to the next one. For example, a
     * count of 2 with type codes 1 and 4 means a 106-byte text record followed by a 21-byte line
     * record. A count of 0 yields a format with no fields. The try-with-resources closes the file
     * on every path.
     */
    public ILabelFormat readFromKKS(String pathfilename) throws ELabelPrintingException {
        try (InputStream isFileHeader = new FileInputStream(new File(pathfilename))) {

            byte[] btFileHeader = new byte[91];

            // A read returning fewer than 91 bytes, including -1 at end of file, is treated as a
            // malformed file.
            if (isFileHeader.read(btFileHeader) != btFileHeader.length) {
                throw new ELabelPrintingException("Niepoprawny format pliku KKS (1)");
            } else {
                TLabelFormat retTLabelFormat = kksReadHeader(btFileHeader);

                // read() returns the next byte as 0..255, so a file holds at most 255 fields; -1
                // means the file ends right after the header.
                int nrOfFields = isFileHeader.read();
                if (nrOfFields != -1) {
                    byte[] fieldTypes = new byte[nrOfFields];
                    if (isFileHeader.read(fieldTypes) != fieldTypes.length) {
                        throw new ELabelPrintingException("Niepoprawny format pliku KKS (3)");
                    } else {
                        for (int i = 0; i < nrOfFields; i++) {
                            // fieldTypes[i] is a signed byte, so any code outside 1..6, including
                            // codes above 127 that read as negative, reaches the default and
                            // aborts the whole load.
                            switch (fieldTypes[i]) {
                                case 1: {
                                    // Each size is the full record length for its type, even where
                                    // the parser reads fewer bytes, so the stream stays aligned
                                    // for the next field.
                                    ILabelFormatFieldTextStatic retTLabelFormatFieldText = kksReadText(getFieldBytes(106, isFileHeader));
                                    retTLabelFormat.addField(retTLabelFormatFieldText);
                                    break;
                                }

                                case 2: {
                                    ILabelFormatFieldTextDynamic retTLabelFormatFieldPcm = kksReadPcm(getFieldBytes(57, isFileHeader));
                                    retTLabelFormat.addField(retTLabelFormatFieldPcm);
                                    break;
                                }

                                case 3: {
                                    ILabelFormatFieldBarcode retTLabelFormatFieldBarcode = kksReadBarcode(getFieldBytes(22, isFileHeader));
                                    retTLabelFormat.addField(retTLabelFormatFieldBarcode);
                                    break;
                                }

                                case 4: {
                                    ILabelFormatFieldLine retTLabelFormatFieldLine = kksReadLine(getFieldBytes(21, isFileHeader));
                                    retTLabelFormat.addField(retTLabelFormatFieldLine);
                                    break;
                                }

                                case 5: {
                                    ILabelFormatFieldShape retTLabelFormatFieldShape = kksReadShape(getFieldBytes(27, isFileHeader));
                                    retTLabelFormat.addField(retTLabelFormatFieldShape);
                                    break;
                                }

                                case 6: {
                                    // Image records have no fixed size, so the stream itself is
                                    // handed over.
                                    ILabelFormatFieldImage retTLabelFormatFieldImage = kksReadImage(isFileHeader);
                                    retTLabelFormat.addField(retTLabelFormatFieldImage);
                                    break;
                                }

                                default: {
                                    throw new ELabelPrintingException("Niepoprawny format pliku KKS (nieznany typ pola)");
                                }
                            }
                        }
                        return retTLabelFormat;
                    }
                } else {
                    throw new ELabelPrintingException("Niepoprawny format pliku KKS (2)");
                }
            }
        } catch (FileNotFoundException ex) {
            // Caught ahead of its superclass IOException so a missing file gets its own message.
            // Other I/O errors keep their original message and cause.
            throw new ELabelPrintingException("Nie ma takiego pliku: " + pathfilename, ex);
        } catch (IOException ex) {
            throw new ELabelPrintingException(ex.getMessage(), ex);
        }
    }

    /**
     * Decodes the 22-byte barcode record. Bytes 0-3 are the position as two 2-byte values and byte
     * 4 the height. Bytes 5-8 are the rotation, narrow bar width, and ECode39Ratio and EEanSize
     * indexes. Bytes 9-10 are the description flag and style, byte 11 the layer, and bytes 12-17
     * the background and foreground RGB. Bytes 18-21 are not read, and no right-bottom point is
     * stored.
     */
    private ILabelFormatFieldBarcode kksReadBarcode(byte[] btBarcode) {
        final int codeLeftTopX = TTools.cast(btBarcode[0], btBarcode[1]);
        final int codeLeftTopY = TTools.cast(btBarcode[2], btBarcode[3]);
        final int codeHeight = TTools.cast(btBarcode[4]);

        ILabelFormatFieldBarcode.ERotation codeRotation;
        try {
            // The byte is used directly as an array index. A negative byte such as 0xFF (-1), or
            // an index past the last constant, throws ArrayIndexOutOfBoundsException, which this
            // catch covers, so rot0 is used. Every enum lookup below follows the same pattern.
            codeRotation = ILabelFormatFieldBarcode.ERotation.values()[btBarcode[5]];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            codeRotation = ILabelFormatFieldBarcode.ERotation.rot0;
        }

        final int codeNarrowBarWidth = TTools.cast(btBarcode[6]);

        ILabelFormatFieldBarcode.ECode39Ratio retTCode39Ratio39;
        try {
            retTCode39Ratio39 = ILabelFormatFieldBarcode.ECode39Ratio.values()[btBarcode[7]];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            retTCode39Ratio39 = ILabelFormatFieldBarcode.ECode39Ratio.c39Rat_20;
        }

        ILabelFormatFieldBarcode.EEanSize retTCodeEanRatio;
        try {
            retTCodeEanRatio = ILabelFormatFieldBarcode.EEanSize.values()[btBarcode[8]];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            retTCodeEanRatio = ILabelFormatFieldBarcode.EEanSize.eanRat_SC2_100;
        }

        // Only exactly 1 gives Under; 0, 2 or any other value gives None. This flag is kept apart
        // from the style read from byte 10.
        final ILabelFormatFieldBarcode.ECodeDescription codeDescriptionVisible = (btBarcode[9] == 1)
                ? ILabelFormatFieldBarcode.ECodeDescription.Under
                : ILabelFormatFieldBarcode.ECodeDescription.None;

        ILabelFormatFieldBarcode.ECodeDescription retTCodeDescriptionSize;
        try {
            retTCodeDescriptionSize = ILabelFormatFieldBarcode.ECodeDescription.values()[btBarcode[10]];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            retTCodeDescriptionSize = ILabelFormatFieldBarcode.ECodeDescription.Under;
        }

        final ILabelFormatFieldBase.ELayer codeLayer = getLayer(btBarcode[11]);
        final Color colorBackground = getColor(btBarcode[12], btBarcode[13], btBarcode[14]);
        final Color colorForeground = getColor(btBarcode[15], btBarcode[16], btBarcode[17]);


        return new TLabelFormatFieldBarcode(
                codeLeftTopX,
                codeLeftTopY,
                codeHeight,
                colorForeground,
                colorBackground,
                codeLayer,
                codeRotation,
                codeNarrowBarWidth,
                retTCode39Ratio39,
                retTCodeEanRatio,
                retTCodeDescriptionSize,
                codeDescriptionVisible);
    }

    /**
     * Decodes the 57-byte dynamic text record. Byte 0 is the reference, bytes 1-6 the position and
     * width, byte 9 an option bitmask and bytes 10-11 the rotation. Bytes 12-14 are the font
     * spacing, height and width, and the name starts at byte 15. Byte 45 is the length limit, byte
     * 46 packs layer, wrap and rows, byte 47 is a flag byte, and bytes 48-53 are the background
     * and foreground RGB. Bytes 7, 8 and 54-56 are not read.
     */
    private ILabelFormatFieldTextDynamic kksReadPcm(byte[] btPcm) {
        ILabelFormatFieldTextDynamic.EFieldDynamicRef reference;
        try {
            reference = ILabelFormatFieldTextDynamic.EFieldDynamicRef.values()[btPcm[0]];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            reference = ILabelFormatFieldTextDynamic.EFieldDynamicRef.REF_NONE;
        }

        final int leftTopX = TTools.cast(btPcm[1], btPcm[2]);
        final int leftTopY = TTools.cast(btPcm[3], btPcm[4]);
        final int width = TTools.cast(btPcm[5], btPcm[6]);

        final int bino = 0x01;
        // The byte is sign-extended into the int, but only masked bits are tested, so no flag is
        // affected. Bits 0-1 hold the thickness index, bit 2 background, bit 4 strikeout, bit 5
        // underline, bit 6 italic and bit 7 right justification. For example, 0x65 gives thickness
        // index 1, background, underline and italic, no strikeout, and left justification.
        final int opcje = btPcm[9];
        final boolean drawBackground = ((opcje & (bino << 2)) != 0);

        final boolean fontStrikeout = ((opcje & (bino << 4)) != 0);
        final boolean fontUnderline = ((opcje & (bino << 5)) != 0);
        final boolean fontItalic = ((opcje & (bino << 6)) != 0);


        // Only two outcomes exist: bit 7 set gives 2 and so RIGHT, bit 7 clear gives 0 and so
        // LEFT.
        final int justifyDec = (opcje & (bino << 7)) != 0 ? 2 : 0;

        final ILabelFormatFieldTextDynamic.EJustify justify = (justifyDec == 0) ? ILabelFormatFieldTextDynamic.EJustify.LEFT : ILabelFormatFieldTextDynamic.EJustify.RIGHT;

        ILabelFormatFont.EFontThickness thickness;
        try {
            // The masked index is 0..3, so the Normal fallback applies only when EFontThickness
            // has fewer constants than that index needs.
            thickness = ILabelFormatFont.EFontThickness.values()[(opcje & 0x03)];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            thickness = ILabelFormatFont.EFontThickness.Normal;
        }

        final int rotation = TTools.cast(btPcm[10], btPcm[11]);

        final int fontSpace = TTools.cast(btPcm[12]);
        final int fontHeight = TTools.cast(btPcm[13]);
        final int fontWidth = TTools.cast(btPcm[14]);

        // The name bytes start at index 15 and the next value is read from byte 45. The name is
        // converted from the WINDOWS to the UTF8 Polish set.
        final String fontName = TTools.bytes2String(TTools.subTable(btPcm, 15, 30));
        final String fontNamePl = TTools.convertPl(fontName, TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8);

        final int maxTextLength = TTools.cast(btPcm[45]);

        // getLayer looks only at bit 0, so the same byte can also carry the wrap flag in bit 2 and
        // the row count in the high nibble. For example, 0x35 gives layer Lower, wrapWords true
        // and rowsNo 3.
        final ILabelFormatFieldBase.ELayer layer = getLayer(btPcm[46]);

        final boolean wrapWords = ((btPcm[46] & (bino << 2)) != 0);

        // The shift acts on the sign-extended value and the 0x0F mask drops the extra bits, so
        // 0xF0 (-16) still gives 15.
        final int rowsNo = (btPcm[46] >> 4) & 0x0F;

        final boolean grAsIndex = (btPcm[47] & bino) != 0;

        final Color colorBackground = getColor(btPcm[48], btPcm[49], btPcm[50]);
        final Color colorForeground = getColor(btPcm[51], btPcm[52], btPcm[53]);

        // The foreground fills the colorFill slot and the background the colorDash slot, the same
        // assignment kksReadText makes.
        return new TLabelFormatFieldTextDynamic(
                leftTopX,
                leftTopY,
                colorForeground,
                colorBackground,
                layer,
                fontNamePl,
                thickness,
                fontHeight,
                fontWidth,
                fontSpace,
                fontItalic,
                fontUnderline,
                fontStrikeout,
                reference,
                grAsIndex,
                justify,
                maxTextLength,
                rotation,
                rowsNo,
                width,
                wrapWords,
                drawBackground);
    }

    /**
     * Decodes the 106-byte static text record. Bytes 0-3 are the position, and byte 8 holds option
     * bits laid out as in kksReadPcm but without the justification bit. Bytes 9-10 are the
     * rotation and bytes 11-13 the font spacing, height and width. The font name starts at byte 14
     * and the literal text at byte 44. Byte 95 is the layer and bytes 96-101 the background and
     * foreground RGB. Bytes 4-7 and 102-105 are not read.
     */
    private ILabelFormatFieldTextStatic kksReadText(byte[] btText) {
        final int leftTopX = TTools.cast(btText[0], btText[1]);
        final int leftTopY = TTools.cast(btText[2], btText[3]);


        final int binx = 0x01;
        final int opcje = btText[8];
        final boolean drawBackground = ((opcje & (binx << 2)) != 0);

        final boolean fontStrikeout = ((opcje & (binx << 4)) != 0);
        final boolean fontUnderline = ((opcje & (binx << 5)) != 0);
        final boolean fontItalic = ((opcje & (binx << 6)) != 0);

        ILabelFormatFont.EFontThickness thickness;
        try {
            thickness = ILabelFormatFont.EFontThickness.values()[(opcje & 0x03)];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            thickness = ILabelFormatFont.EFontThickness.Normal;
        }

        final int rotation = TTools.cast(btText[9], btText[10]);

        final int fontSpace = TTools.cast(btText[11]);
        final int fontHeight = TTools.cast(btText[12]);
        final int fontWidth = TTools.cast(btText[13]);

        // The name block starts at byte 14 and the text block at 44; both go through convertPl
        // from WINDOWS to UTF8.
        final String fontName = TTools.bytes2String(TTools.subTable(btText, 14, 30));
        final String fontNamePl = TTools.convertPl(fontName, TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8);

        final String text = TTools.bytes2String(TTools.subTable(btText, 44, 51));
        final String textPl = TTools.convertPl(text, TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8);

        final ILabelFormatFieldBase.ELayer textLayer = getLayer(btText[95]);
        final Color colorBackground = getColor(btText[96], btText[97], btText[98]);
        final Color colorForeground = getColor(btText[99], btText[100], btText[101]);

        // No size is stored for static text, so the left-top point is repeated as the right-bottom
        // corner.
        return new TLabelFormatFieldTextStatic(
                leftTopX,
                leftTopY,
                leftTopX,
                leftTopY,
                colorForeground,
                colorBackground,
                textLayer,
                fontNamePl,
                thickness,
                fontHeight,
                fontWidth,
                fontSpace,
                fontItalic,
                fontUnderline,
                fontStrikeout,
                drawBackground,
                rotation,
                textPl);
    }

    /**
     * Decodes the 27-byte shape record. Bytes 0-7 are the two corner points and bytes 8-11 the
     * radii. Bytes 12-15 are the line type, thickness, shape type and fill flag, byte 16 the
     * layer, and bytes 17-22 the background and foreground RGB. Bytes 23-26 are not read.
     */
    private ILabelFormatFieldShape kksReadShape(byte[] btShape) {
        final int leftTopX = TTools.cast(btShape[0], btShape[1]);
        final int leftTopY = TTools.cast(btShape[2], btShape[3]);
        final int rightBottomX = TTools.cast(btShape[4], btShape[5]);
        final int rightBottomY = TTools.cast(btShape[6], btShape[7]);

        final int radiusX = TTools.cast(btShape[8], btShape[9]);
        final int radiusY = TTools.cast(btShape[10], btShape[11]);

        ILabelFormatFieldBase.ELineType lineType;
        try {
            lineType = ILabelFormatFieldBase.ELineType.values()[btShape[12]];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            lineType = ILabelFormatFieldBase.ELineType.Continous;
        }

        final int lineThickDmm = TTools.cast(btShape[13]);

        ILabelFormatFieldShape.EShapeType shapeType;
        try {
            shapeType = ILabelFormatFieldShape.EShapeType.values()[btShape[14]];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            shapeType = ILabelFormatFieldShape.EShapeType.Rectangle;
        }

        // Only exactly 1 marks the shape filled; 0, 2 or 0xFF all leave it unfilled.
        final boolean filled = btShape[15] == 1;

        final ILabelFormatFieldBase.ELayer layer = getLayer(btShape[16]);

        final Color colorBackground = getColor(btShape[17], btShape[18], btShape[19]);
        final Color colorForeground = getColor(btShape[20], btShape[21], btShape[22]);

        // The shape constructor takes the dash colour first, so the background lands in colorDash
        // and the foreground in colorFill. The superclass thus sees the same fill and dash colours
        // as with the text readers.
        return new TLabelFormatFieldShape(
                leftTopX,
                leftTopY,
                rightBottomX,
                rightBottomY,
                colorBackground,
                colorForeground,
                layer,
                lineThickDmm,
                lineType,
                radiusX,
                radiusY,
                shapeType,
                filled);
    }

    /**
     * Reads an image field in three parts: a 9-byte record with corners and flags, an encoded
     * image whose length comes from its own 6-byte header, and an 11-byte trailer. Only the
     * trailer's first byte is used, as the layer, but all 11 bytes must be consumed or the next
     * field would start misaligned. Stream and decoder I/O failures become
     * ELabelPrintingException.
     */
    private ILabelFormatFieldImage kksReadImage(InputStream isFileHeader) throws ELabelPrintingException {
        try {
            final byte[] btImage = getFieldBytes(9, isFileHeader);
            final int leftTopX = TTools.cast(btImage[0], btImage[1]);
            final int leftTopY = TTools.cast(btImage[2], btImage[3]);
            final int rightBottomX = TTools.cast(btImage[4], btImage[5]);
            final int rightBottomY = TTools.cast(btImage[6], btImage[7]);
            // Bit 0 set means transparent, and proportions are kept when bit 1 is clear. So 0x00
            // gives opaque with kept proportions, and 0x03 gives transparent without them.
            final boolean isTransparent = ((btImage[8] & 0x01) == 0x01);
            final boolean keepImageProportions = ((btImage[8] & 0x02) != 0x02);


            // bytes 2..5 of the encoded image header hold its total size (little-endian)
            final byte[] btEncodedImageHeader = getFieldBytes(6, isFileHeader);
            final long encodedImageSize = (btEncodedImageHeader[2] & 0xFFL) | ((btEncodedImageHeader[3] & 0xFFL) << 8)
                    | ((btEncodedImageHeader[4] & 0xFFL) << 16) | ((btEncodedImageHeader[5] & 0xFFL) << 24);
            // The stored size includes the 6 header bytes already read, so a size of 1030 leaves
            // 1024 data bytes. Sizes under 6, or larger than what available() reports, are
            // rejected before allocating. Because available() returns an int, the later cast to
            // int cannot overflow.
            final long encodedImageDataSize = encodedImageSize - 6;
            if (encodedImageDataSize < 0 || encodedImageDataSize > isFileHeader.available()) {
                throw new ELabelPrintingException("Nieprawidłowy rozmiar jednego z pól etykietki");
            }
            final byte[] btEncodedImageData = getFieldBytes((int) encodedImageDataSize, isFileHeader);

            // Header and data are joined so that ImageIO.read receives the complete encoded image,
            // header included.
            final byte[] btEncodedImage = TTools.splitTables(btEncodedImageHeader, btEncodedImageData);

            final InputStream isEncodedImage = new ByteArrayInputStream(btEncodedImage);

            final BufferedImage retBufferedImage = ImageIO.read(isEncodedImage);

            final ILabelFormatFieldBase.ELayer layer = getLayer(getFieldBytes(11, isFileHeader)[0]);

            return new TLabelFormatFieldImage(
                    leftTopX,
                    leftTopY,
                    rightBottomX,
                    rightBottomY,
                    isTransparent,
                    keepImageProportions,
                    retBufferedImage,
                    layer);
        } catch (IOException ex) {
            throw new ELabelPrintingException("Błąd odczytu pola z obrazkiem", ex);
        }
    }

    /**
     * Decodes the 21-byte line record. Bytes 0-7 are the start and end points, byte 8 the line
     * type, byte 9 the thickness, byte 10 the layer, and bytes 11-13 a single RGB colour. Bytes
     * 14-20 are not read.
     */
    private ILabelFormatFieldLine kksReadLine(byte[] btLine) throws ELabelPrintingException {

        final int leftTopX = TTools.cast(btLine[0], btLine[1]);
        final int leftTopY = TTools.cast(btLine[2], btLine[3]);
        final int rightBottomX = TTools.cast(btLine[4], btLine[5]);
        final int rightBottomY = TTools.cast(btLine[6], btLine[7]);

        ILabelFormatFieldBase.ELineType lineType;
        try {
            lineType = ILabelFormatFieldBase.ELineType.values()[btLine[8]];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            lineType = ILabelFormatFieldBase.ELineType.Continous;
        }
        final int dashThickDmm = TTools.cast(btLine[9]);

        final ILabelFormatFieldBase.ELayer layer = getLayer(btLine[10]);

        final Color colorDash = getColor(btLine[11], btLine[12], btLine[13]);

        return new TLabelFormatFieldLine(
                leftTopX,
                leftTopY,
                rightBottomX,
                rightBottomY,
                colorDash,
                layer,
                dashThickDmm,
                lineType);
    }

    /**
     * Validates and decodes the 91-byte header into a TLabelFormat with no fields. Bytes 0-9 are
     * the identifier, 10 the version and 11-14 the label size. Byte 17 is the paper type, 19-22
     * the custom paper size and 23 the orientation. Bytes 24-25 are the printer offsets, 26-29 the
     * margins and 30-31 the label spacing.
     */
    private TLabelFormat kksReadHeader(byte[] btFileHeader) throws ELabelPrintingException {
        // The identifier is trimmed and compared case-insensitively, so surrounding whitespace or
        // control characters and letter case are tolerated.
        String magicId = TTools.bytes2String(TTools.subTable(btFileHeader, 0, 10)).trim();

        if(!magicId.equalsIgnoreCase("KKSerwer")) {
            throw new ELabelPrintingException("To nie jest prawidłowy plik KKS");
        }
        
        final int expectedMajorVersion = 30;
        // Only version byte 30 is accepted; any other value stops the load.
        if (btFileHeader[10] != expectedMajorVersion) {
            throw new ELabelPrintingException("Nieprawidłowa wersja pliku KKS");
        }

        final int labelWidth = TTools.cast(btFileHeader[11], btFileHeader[12]);
        final int labelHeight = TTools.cast(btFileHeader[13], btFileHeader[14]);

        ILabelFormat.EPaperType paperType;
        try {
            paperType = ILabelFormat.EPaperType.values()[btFileHeader[17]];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            paperType = ILabelFormat.EPaperType.P7_UserDefined;
        }

        int paperWidth = TTools.cast(btFileHeader[19], btFileHeader[20]);
        int paperHeight = TTools.cast(btFileHeader[21], btFileHeader[22]);

        // For the listed standard types, the sizes from bytes 19-22 are replaced by fixed
        // millimetre values, e.g. P0_A4 becomes 210 x 297. Any other type, including the
        // P7_UserDefined fallback, keeps the sizes from the file.
        switch (paperType) {

            case P0_A4:
                paperWidth = 210;
                paperHeight = 297;
                break;
            case P1_A5:
                paperWidth = 148;
                paperHeight = 210;
                break;
            case P2_B4:
                paperWidth = 250;
                paperHeight = 354;
                break;
            case P3_B5:
                paperWidth = 182;
                paperHeight = 257;
                break;
            case P4_DL:
                paperWidth = 110;
                paperHeight = 220;
                break;
            case P5_C5:
                paperWidth = 162;
                paperHeight = 229;
                break;
            case P6_B5:
                paperWidth = 176;
                paperHeight = 250;
                break;
        }

        ILabelFormat.EPaperOrientation paperOrientation;
        try {
            paperOrientation = ILabelFormat.EPaperOrientation.values()[btFileHeader[23]];
        } catch (java.lang.IndexOutOfBoundsException ex) {
            paperOrientation = ILabelFormat.EPaperOrientation.Portait;
        }

        // The offsets stay signed bytes (-128..127), whereas the margins and spacings go through
        // TTools.cast.
        final byte printerOffsetX = btFileHeader[24];
        final byte printerOffsetY = btFileHeader[25];

        final int printerMarginLeft = TTools.cast(btFileHeader[26]);
        final int printerMarginRight = TTools.cast(btFileHeader[27]);
        final int printerMarginTop = TTools.cast(btFileHeader[28]);
        final int printerMarginBottom = TTools.cast(btFileHeader[29]);

        final int labelsVerticalSpacingDmm = TTools.cast(btFileHeader[30]);
        final int labelsHorizontalSpacingDmm = TTools.cast(btFileHeader[31]);

        // The format starts with an empty field array; readFromKKS appends each parsed field with
        // addField.
        return new TLabelFormat(
                new ILabelFormatFieldBase[]{},
                new Dimension(labelWidth, labelHeight),
                paperType,
                new Dimension(paperWidth, paperHeight),
                paperOrientation,
                printerOffsetX,
                printerOffsetY,
                printerMarginLeft,
                printerMarginRight,
                printerMarginTop,
                printerMarginBottom,
                labelsVerticalSpacingDmm,
                labelsHorizontalSpacingDmm);
    }

    /**
     * Reads exactly size bytes with a single read call. Any shorter result, including -1 at end of
     * stream, is a format error, and a size of 0 returns an empty array. This guarantees the fixed
     * indexes used by each parser stay in range.
     */
    private byte[] getFieldBytes(int size, InputStream isFileHeader) throws ELabelPrintingException {
        final byte[] btFieldBytes = new byte[size];
        try {
            if (isFileHeader.read(btFieldBytes) != btFieldBytes.length) {
                throw new ELabelPrintingException("Nieprawidłowy rozmiar jednego z pól etykietki");
            } else {
                return btFieldBytes;
            }
        } catch (IOException ex) {
            throw new ELabelPrintingException("Błąd podczas odczytu pola etykietki z pliku", ex);
        }
    }

    /**
     * Only bit 0 counts: 0x35 gives Lower and 0x34 gives Upper. The other bits stay free for
     * callers to reuse.
     */
    private ILabelFormatFieldBase.ELayer getLayer(byte b) {
        if ((b & 0x01) == 0x01) {
            return ILabelFormatFieldBase.ELayer.Lower;
        } else {
            return ILabelFormatFieldBase.ELayer.Upper;
        }
    }

    /**
     * Each byte goes through TTools.cast before reaching java.awt.Color, whose constructor throws
     * IllegalArgumentException for any component outside 0..255.
     */
    private Color getColor(byte cRed, byte cGreen, byte cBlue) {
        final int red = TTools.cast(cRed);
        final int green = TTools.cast(cGreen);
        final int blue = TTools.cast(cBlue);
        return new Color(red, green, blue);
    }
}
