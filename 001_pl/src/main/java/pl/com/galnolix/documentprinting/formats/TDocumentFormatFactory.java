package pl.com.galnolix.documentprinting.formats;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBarcode;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBoxLine;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldImage;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldImageDynamic;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldLine;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldTextStatic;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;

/**
 * Creating a format for document printing.
 */
public final class TDocumentFormatFactory {
    /**
     * Single instance used only to construct the inner field classes, which are non-static and
     * need an enclosing object.
     */
    private final static TDocumentFormatFactory instance = new TDocumentFormatFactory();

    /**
     * Private so that callers use the static factory methods only.
     */
    private TDocumentFormatFactory() {}
    
    /**
     * Creates a section definition.
     * @param name the unique label.
     * @param fields fields.
     * @param height the maximum section height in dots per inch.
     * @param sectionType the section type.
     * @return an interface implementation.
     */
    public static IDocumentFormatSection createSection(
            String name,
            IDocumentFormatFieldBase[] fields,
            int height,
            IDocumentFormatSection.ESectionType sectionType) {
        // Width -1 means unlimited width. The section is not a page lead, prints its body on
        // subpages and has an empty subsection array rather than null.
        return new TDocumentFormatSection(
            name,
            fields,
            height,
            -1, //unlimited width
            sectionType,
            false,
            true,
            new IDocumentFormatSection[0]);
    }
    
    /**
     * Creates a section definition.
     * @param name the unique label.
     * @param fields fields.
     * @param height section height in dots per inch.
     * @param width section width in dots per inch.
     * @param sectionType the section type.
     * @param isPageLeadSection if {@true} then placing the section must start a new page.
     * @param printSectionBodyOnSubpages If {@true} then printing a vertical subsection print the section body too.
     * @return an interface implementation.
     */
    public static IDocumentFormatSection createSection(
            String name,
            IDocumentFormatFieldBase[] fields,
            int height,
            int width,
            IDocumentFormatSection.ESectionType sectionType,
            boolean isPageLeadSection,
            boolean printSectionBodyOnSubpages,
            IDocumentFormatSection[] subsections) {
        return new TDocumentFormatSection(
            name,
            fields,
            height,
            width,
            sectionType,
            isPageLeadSection,
            printSectionBodyOnSubpages,
            subsections);
    }

    /**
     * Creates a section whose odd lines may be printed greyed.
     * @param printOddLineGreyed if {@true} then odd lines of the section are printed greyed.
     * @return an interface implementation.
     */
    public static IDocumentFormatSection createSection(
            String name,
            IDocumentFormatFieldBase[] fields,
            int height,
            int width,
            IDocumentFormatSection.ESectionType sectionType,
            boolean isPageLeadSection,
            boolean printSectionBodyOnSubpages,
            IDocumentFormatSection[] subsections,
            boolean printOddLineGreyed) {
        return new TDocumentFormatSection(
            name,
            fields,
            height,
            width,
            sectionType,
            isPageLeadSection,
            printSectionBodyOnSubpages,
            subsections,
            printOddLineGreyed);
    }
    
    /**
     * Creates a static text field.
     * @param text a text.
     * @param position a top left position.
     * @param anchor the field anchor type.
     * @param font font used to print the text.
     * @param width the field width in dots per inch.
     * @param justify field justification.
     * @return an interface implementation.
     */
    public static IDocumentFormatFieldTextStatic createTextStatic(
            String text,
            Point position,
            IDocumentFormatFieldBase.EDocFieldAnchorType anchor,
            Font font,
            int width,
            IDocumentFormatFieldText.EDocFormatTextJustify justify) {
        // Static text keeps its literal and an empty reference; dynamic, copy name, page number
        // and page count fields reuse this class with other type tags and empty strings.
        return instance.new TFieldText(
            IDocumentFormatFieldBase.EDocFormatFieldType.ftStaticText,
            text,
            "",
            position,
            anchor,
            font,
            width,
            justify);
    }

    /**
     * Creates a dynamic text field.
     * @param reference dynamc field reference.
     * @param position a top left position.
     * @param anchor the field anchor type.
     * @param font font used to print the text.
     * @param width the field width in dots per inch.
     * @param justify field justification.
     * @return an interface implementation.
     */
    public static IDocumentFormatFieldText createTextDynamic(
            String reference,
            Point position,
            IDocumentFormatFieldBase.EDocFieldAnchorType anchor,
            Font font,
            int width,
            IDocumentFormatFieldText.EDocFormatTextJustify justify) {
        // A dynamic field carries only the reference; the printed value is looked up from print
        // data by that reference.
        return instance.new TFieldText(
            IDocumentFormatFieldBase.EDocFormatFieldType.ftDynamicText,
            "",
            reference,
            position,
            anchor,
            font,
            width,
            justify);
    }
    
    /**
     * Creates a copy name field.
     * @param position a top left position.
     * @param anchor the field anchor type.
     * @param font font used to print the text.
     * @param width the field width in dots per inch.
     * @param justify field justification.
     * @return an interface implementation.
     */
    public static IDocumentFormatFieldTextStatic createCopyName(
            Point position,
            IDocumentFormatFieldBase.EDocFieldAnchorType anchor,
            Font font,
            int width,
            IDocumentFormatFieldText.EDocFormatTextJustify justify) {
        // Copy name, page number and page count have no text or reference; the type tag alone
        // tells the printer what to fill in.
        return instance.new TFieldText(
            IDocumentFormatFieldBase.EDocFormatFieldType.ftCopyName,
            "",
            "",
            position,
            anchor,
            font,
            width,
            justify);
    }
    
    /**
     * Creates a page number field.
     * @param position a top left position.
     * @param anchor the field anchor type.
     * @param font font used to print the text.
     * @param width the field width in dots per inch.
     * @param justify field justification.
     * @return an interface implementation.
     */
    public static IDocumentFormatFieldTextStatic createPageNo(
            Point position,
            IDocumentFormatFieldBase.EDocFieldAnchorType anchor,
            Font font,
            int width,
            IDocumentFormatFieldText.EDocFormatTextJustify justify) {
        return instance.new TFieldText(
            IDocumentFormatFieldBase.EDocFormatFieldType.ftPageNo,
            "",
            "",
            position,
            anchor,
            font,
            width,
            justify);
    }
    
    /**
     * Creates a page count field.
     * @param position a top left position.
     * @param anchor the field anchor type.
     * @param font font used to print the text.
     * @param width the field width in dots per inch.
     * @param justify field justification.
     * @return an interface implementation.
     */
    public static IDocumentFormatFieldTextStatic createPageCount(
            Point position,
            IDocumentFormatFieldBase.EDocFieldAnchorType anchor,
            Font font,
            int width,
            IDocumentFormatFieldText.EDocFormatTextJustify justify) {
        return instance.new TFieldText(
            IDocumentFormatFieldBase.EDocFormatFieldType.ftPageCount,
            "",
            "",
            position,
            anchor,
            font,
            width,
            justify);
    }
    
    /**
     * Creates a line field.
     * @param start the position of the beginning of the line.
     * @param end the position of the end of the line.
     * @param thickness the line width in dots per inch.
     * @return an interface implementation.
     */
    public static IDocumentFormatFieldLine createLine(Point start, Point end, int thickness) {
        // The line has no anchor parameter; its anchor is worked out from the start and end
        // points.
        return instance.new TFieldLine(start, end, thickness);
    }
    
    /**
     * Creates a box field.
     * @param x the position in dots per inch from the left edge of the page.
     * @param y the position in dots per inch from the top edge of the page.
     * @param width width in dots per inch.
     * @param height height in dots per inch.
     * @param thickness line width in dots per inch.
     * @param anchor the field anchor type.
     * @return an interface implementation.
     */
    public static IDocumentFormatFieldBoxLine createBox(
            int x,
            int y,
            int width,
            int height,
            int thickness,
            IDocumentFormatFieldBase.EDocFieldAnchorType anchor) {
        Point point = new Point(x, y);
        Dimension dimension = new Dimension(width, height);
        // x and y become the anchored position and width and height become the box size; both are
        // kept as given, without checks for negative values.
        return instance.new TFieldBox(point, dimension, thickness, anchor);
    }
    
    /**
     * Creates implementation of an image field.
     * @param fileName the name of file with the image.
     * The path starting with "/" is regarded as a classpath resource.
     * The image format can be <code>bmp</code>, <code>gif</code>, <code>jpg</code> or <code>png</code>.
     * The image is not centered.
     * First real pixel indicates the position, then the image is drawn.
     * To move a holding point of the image to another one use the anchor.
     * @param x the image position in dots per inch from the left edge of the page.
     * @param y the image position in dots per inch from the top edge of the page.
     * @param anchor the anchor, this indicates, where is the holding point of the object.
     * @return an interface implementation.
     */
    public static IDocumentFormatFieldImage createImage(
            String fileName,
            int x,
            int y,
            IDocumentFormatFieldBase.EDocFieldAnchorType anchor) {
        Point point = new Point(x, y);
        // The image is loaded here, at format creation time, not at print time.
        return instance.new TFieldImage(fileName, point, anchor);
    }
    
    /**
     * Creates implementation of a dynamic image field.
     * @param reference the image reference.
     * The image is not centered.
     * First pixel indicates the position, then the image is drawn.
     * To move a holding point of the image to another one use the anchor.
     * @param x the image position in dots per inch from the left edge of the page.
     * @param y the image position in dots per inch from the top edge of the page.
     * @param anchor the anchor, this indicates, where is the holding point of the object.
     * @return an interface implementation.
     */
    public static IDocumentFormatFieldImageDynamic createImageDynamic(
            String reference,
            int x,
            int y,
            IDocumentFormatFieldBase.EDocFieldAnchorType anchor) {
        Point point = new Point(x, y);
        return instance.new TFieldImageDynamic(reference, point, anchor);
    }
    
    /**
     * Creates implementation of a barcode field.
     * @param position the position in dots per inch from the top left page edge.
     * @param barcodeReference the dynamic field reference.
     * @param bcdType barcode type.
     * @param barcodeHeight the barcode height in dots per inch.
     * @param barcodeStrapWidth thickness of the strap.
     * @param rotation the image rotation.
     * @param isEanDescriptionUnder write EAN number name under barcode.
     * @param anchor the object anchor type.
     * @return an interface implementation.
     */
    public static IDocumentFormatFieldBarcode createBarcode(
            Point position,
            String barcodeReference,
            IDocumentFormatFieldBarcode.BcdType bcdType,
            int barcodeHeight,
            double barcodeStrapWidth,
            IDocumentFormatFieldBarcode.Rotation rotation,
            boolean isEanDescriptionUnder,
            IDocumentFormatFieldBase.EDocFieldAnchorType anchor) {
        return instance.new TFieldBarcode(
            position,
            barcodeReference,
            bcdType,
            barcodeHeight,
            barcodeStrapWidth,
            rotation,
            isEanDescriptionUnder,
            anchor);
    }
    
    /**
     * Shared by several field types; getType tells them apart, so consumers must switch on the
     * type rather than on the class.
     */
    private class TFieldText implements IDocumentFormatFieldTextStatic {
            private final String text;
            private final String reference;
            private final Point position;
            private final IDocumentFormatFieldBase.EDocFieldAnchorType anchor;
            private final Font font;
            private final int width;
            private final IDocumentFormatFieldBase.EDocFormatFieldType type;
            private final IDocumentFormatFieldText.EDocFormatTextJustify justify;
            
            private TFieldText(IDocumentFormatFieldBase.EDocFormatFieldType type,
                String text,
                String reference,
                Point position,
                IDocumentFormatFieldBase.EDocFieldAnchorType anchor,
                Font font,
                int width,
                IDocumentFormatFieldText.EDocFormatTextJustify justify) {
                this.type = type;
                this.text = text;
                this.reference = reference;
                this.position = position;
                this.anchor = anchor;
                this.font = font;
                this.width = width;
                this.justify = justify;
            }

            @Override
            public String getFieldValue() {
                return text;
            }

            @Override
            public Font getFont() {
                return font;
            }

            @Override
            public IDocumentFormatFieldBase.EDocFieldAnchorType getAnchor() {
                return anchor;
            }

            @Override
            public String getFieldDynamicReference() {
                return reference;
            }

            @Override
            public Point getPosition() {
                return position;
            }

            @Override
            public IDocumentFormatFieldBase.EDocFormatFieldType getType() {
                return type;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public IDocumentFormatFieldText.EDocFormatTextJustify getJustify() {
                return justify;
            }

            @Override
            public Color getColor() {
                return Color.BLACK;
            }
            
        }
    
    /**
     * The start point doubles as the field position.
     */
    private class TFieldLine implements IDocumentFormatFieldLine {
            private final Point start;
            private final Point end;
            private final int thickness;
            
            private TFieldLine(Point start, Point end, int thickness) {
                this.start = start;
                this.end = end;
                this.thickness = thickness;
            }

            @Override
            public Point getPositionEnd() {
                return end;
            }

            @Override
            public IDocumentFormatFieldBase.EDocFieldAnchorType getAnchor() {
                // The anchor names the corner the start point sits on, so a renderer can place the
                // line from its start. Example: start (100,50), end (20,80) gives atRightTop,
                // since start is right of and above end.
                int xStart = start.x;
                int yStart = start.y;
                int xEnd = end.x;
                int yEnd = end.y;
                // The tests overlap on equal coordinates and the first match wins, so a horizontal
                // or vertical line, or a single point, resolves to atLeftTop or atLeftBottom
                // before any right-hand case is tried.
                if (xStart<=xEnd && yStart<=yEnd)
                    return IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop;
                if (xStart<=xEnd && yStart>=yEnd)
                    return IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom;
                if (xStart>=xEnd && yStart<=yEnd)
                    return IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop;
                if (xStart>=xEnd && yStart>=yEnd)
                    return IDocumentFormatFieldBase.EDocFieldAnchorType.atRightBottom;
                // Never reached for integer points, because the four tests cover every sign
                // combination; kept so the method always returns a value.
                return IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop;
                }

            @Override
            public String getFieldDynamicReference() {
                return "";
            }

            @Override
            public Point getPosition() {
                return start;
            }

            @Override
            public IDocumentFormatFieldBase.EDocFormatFieldType getType() {
                return IDocumentFormatFieldBase.EDocFormatFieldType.ftLine;
            }

            @Override
            public int getThickness() {
                return thickness;
            }

            @Override
            public Color getColor() {
                return Color.BLACK;
            }
            
        }

    /**
     * Boxes always report an empty dynamic reference because their content never comes from print
     * data.
     */
    private class TFieldBox implements IDocumentFormatFieldBoxLine {
            private final Point position;
            private final Dimension dimension;
            private final int thickness;
            private final IDocumentFormatFieldBase.EDocFieldAnchorType anchor;
            
            private TFieldBox(Point position,
                Dimension dimension,
                int thickness,
                IDocumentFormatFieldBase.EDocFieldAnchorType anchor) {
                this.position = position;
                this.dimension = dimension;
                this.thickness = thickness;
                this.anchor = anchor;
            }

            @Override
            public Dimension getSize() {
                return dimension;
            }

            @Override
            public int getThickness() {
                return thickness;
            }

            @Override
            public IDocumentFormatFieldBase.EDocFieldAnchorType getAnchor() {
                return anchor;
            }

            @Override
            public String getFieldDynamicReference() {
                return "";
            }

            @Override
            public Point getPosition() {
                return position;
            }

            @Override
            public IDocumentFormatFieldBase.EDocFormatFieldType getType() {
                return IDocumentFormatFieldBase.EDocFormatFieldType.ftBoxLine;
            }

            @Override
            public Color getColor() {
                return Color.BLACK;
            }
        }

    /**
     * Holds the loaded icon for the life of the field, so later changes to the file are not seen.
     */
    private class TFieldImage implements IDocumentFormatFieldImage {
            private final Point position;
            private final IDocumentFormatFieldBase.EDocFieldAnchorType anchor;
            private final String fileName;
            private final ImageIcon imageIcon;
            
            private TFieldImage(String fileName, Point position, IDocumentFormatFieldBase.EDocFieldAnchorType anchor) {
                this.position = position;
                this.anchor = anchor;
                this.fileName = fileName;
                // A local is used so the final field is assigned exactly once, after the loading
                // attempt has settled on an icon or on the placeholder.
                ImageIcon imageIcon = null;
                try {
                    // A leading "/" marks a classpath resource; any other name is read from the
                    // file system relative to the working directory.
                    if (this.fileName.startsWith("/"))
                        //image may be created relative to the class:
                        imageIcon = TFieldImage.class.getResource(this.fileName) == null ? null : new ImageIcon(TFieldImage.class.getResource(this.fileName));
                    else {
                        //image is read from external file:                        
                        BufferedImage bufferedImage = ImageIO.read(
                                new File(this.fileName));
                        // ImageIO.read returns null for a format it cannot decode, so a file that
                        // exists but is not a readable image does not reach the IOException
                        // handler.
                        if (bufferedImage != null)
                            imageIcon = new ImageIcon(bufferedImage);
                        }
                    }
                catch (IOException ex) {
                    // A missing or unreadable file is not reported to the caller; the field
                    // silently falls back to the placeholder image below.
                    imageIcon = null;
                    }
                // An IOException, a missing classpath resource or an undecodable file leaves the
                // icon null, so the placeholder is used.
                if (imageIcon != null)
                    this.imageIcon = imageIcon;
                else
                    this.imageIcon = new ImageIcon(
                        TFieldImage.class.getResource("/pl/com/galnolix/documentprinting/devices/no_image.png"));    
                }

            @Override
            public String getFileName() {
                return fileName;
                }
            
            @Override
            public IDocumentFormatFieldBase.EDocFieldAnchorType getAnchor() {
                return anchor;
                }

            @Override
            public Color getColor() {
                // Images report white, while text, lines, boxes and barcodes report black.
                return Color.WHITE;
                }

            @Override
            public String getFieldDynamicReference() {
                return "";
                }

            @Override
            public Point getPosition() {
                return position;
                }

            @Override
            public IDocumentFormatFieldBase.EDocFormatFieldType getType() {
                return IDocumentFormatFieldBase.EDocFormatFieldType.ftImage;
                }

            @Override
            public Image getImage() {
                return imageIcon.getImage();
                }
            }

    /**
     * Holds only the reference; the image itself is supplied by print data when the document is
     * printed.
     */
    private class TFieldImageDynamic implements IDocumentFormatFieldImageDynamic {
            private final Point position;
            private final IDocumentFormatFieldBase.EDocFieldAnchorType anchor;
            private final String reference;
            
            private TFieldImageDynamic(String reference, Point position, IDocumentFormatFieldBase.EDocFieldAnchorType anchor) {
                this.position = position;
                this.anchor = anchor;
                this.reference = reference;
                }

            @Override
            public IDocumentFormatFieldBase.EDocFieldAnchorType getAnchor() {
                return anchor;
                }

            @Override
            public Color getColor() {
                return Color.WHITE;
                }

            @Override
            public String getFieldDynamicReference() {
                return reference;
                }

            @Override
            public Point getPosition() {
                return position;
                }

            @Override
            public IDocumentFormatFieldBase.EDocFormatFieldType getType() {
                return IDocumentFormatFieldBase.EDocFormatFieldType.ftImageDynamic;
                }
            }

    /**
     * Stores the barcode settings as given, without range checks on height or strap width.
     */
    private class TFieldBarcode implements IDocumentFormatFieldBarcode {
            private final Point position;
            private final String reference;
            private final IDocumentFormatFieldBase.EDocFieldAnchorType anchor;
            private final BcdType bcdType;
            private final int bcdHeight;
            private final Rotation bcdRotation;
            private final double bcdStrapWidth;
            private final boolean isEanDescriptionUnder;

            private TFieldBarcode(
                    Point position,
                    String reference,
                    BcdType bcdType,
                    int bcdHeight,
                    double bcdStrapWidth,
                    Rotation bcdRotation,
                    boolean isEanDescriptionUnder,
                    IDocumentFormatFieldBase.EDocFieldAnchorType anchor) {
                this.position = position;
                this.reference = reference;
                this.bcdType = bcdType;
                this.bcdHeight = bcdHeight;
                this.bcdStrapWidth = bcdStrapWidth;
                this.bcdRotation = bcdRotation;
                this.isEanDescriptionUnder = isEanDescriptionUnder;
                this.anchor = anchor;
                }

            @Override
            public BcdType getBcdType() {
                return bcdType;
                }

            @Override
            public IDocumentFormatFieldBase.EDocFieldAnchorType getAnchor() {
                return anchor;
                }

            @Override
            public String getFieldDynamicReference() {
                return reference;
                }

            @Override
            public Point getPosition() {
                return position;
                }

            @Override
            public IDocumentFormatFieldBase.EDocFormatFieldType getType() {
                return IDocumentFormatFieldBase.EDocFormatFieldType.ftBarcode;
                }

            @Override
            public int getHeight() {
                return bcdHeight;
                }

            @Override
            public double getStrapWidth() {
                return bcdStrapWidth;
                }

            @Override
            public Rotation getRotation() {
                return bcdRotation;
                }

            @Override
            public boolean isEanDescriptionUnder() {
                return isEanDescriptionUnder;
                }

            @Override
            public Color getColor() {
                return Color.BLACK;
                }
            }
    
    /**
     * Creates the template data for printing a document format.
     * Field references are prefixed with "@", repeatable field references with "%".
     * @return an interface to <code>IDocumentPrintData</code>.
     */
    public static IDocumentPrintData createTemplateData() {
        // Placeholder data lets a format be previewed without real values: each field prints its
        // own reference, with "@" for a field or "%" for a repeatable field. Every section appears
        // once in each direction, all subsections are visible and dynamic images are null.
        return new IDocumentPrintData() {
            @Override
            public String getField(String sectionName, String reference) {
                return "@" + reference;
                }

            @Override
            public String getFieldRepeatable(String sectionName, int row, int col, String reference) {
                return "%" + reference;
                }

            @Override
            public int getSectionRepetitionY(String sectionName) {
                return 1;
                }

            @Override
            public boolean isSubsectionVisible(String subsectionName) {
                return true;
                }

            @Override
            public int getSectionRepetitionX(String sectionName) {
                return 1;
                }

            @Override
            public Image getImage(String sectionName, String reference) {
                return null;
                }
            };
        }

    /**
     * Reads the document format from a file.
     * @param fileName the input file name.
     * @return an interface implementation.
     * @throws EDocumentPrintingException in case of any errors.
     */
    public static IDocumentFormat readFormatFromFile(String fileName) throws EDocumentPrintingException {
        // A new saver is created on each call, so no state is shared between reads.
        return new TFormatFileSaving().readFormatFromFile(fileName);
        }
    
    /**
     * Saves the document format to a file.
     * @param fileName the output file name.
     * @param format the document format to save.
     * @throws EDocumentPrintingException in case of any errors.
     */
    public static void saveFormatToFile(IDocumentFormat format, String fileName) throws EDocumentPrintingException {
        // As with reading, each save uses a fresh saver.
        new TFormatFileSaving().saveFormatToFile(format, fileName);
        }
}
