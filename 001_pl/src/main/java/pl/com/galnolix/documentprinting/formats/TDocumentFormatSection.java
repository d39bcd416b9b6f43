/*
 * Holds the layout settings of one print section: its name, fields, height, width, type, page-lead
 * flag, body-on-subpages flag, nested subsections and odd-line greying. Both constructors store
 * the given values, and the getters return them unchanged, with no checks for null or range. The
 * nine-argument constructor first delegates to the eight-argument one and then sets the greying
 * flag.
 */
package pl.com.galnolix.documentprinting.formats;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

final class TDocumentFormatSection implements IDocumentFormatSection {
    private final String  name;
    private final IDocumentFormatFieldBase[] fields;
    private final int height;
    /**
     * The shorter createSection in the factory passes -1 here, which its comment calls unlimited
     * width.
     */
    private final int width;
    private final IDocumentFormatSection.ESectionType type;
    private final IDocumentFormatSection[] subsections;
    private final boolean isPageLeadSection;
    private final boolean printSectionBodyOnSubpages;
    /**
     * This is the only non-final field, because the nine-argument constructor assigns it after
     * delegating; the eight-argument constructor leaves it false.
     */
    private boolean printOddLineGreyed = false;
    
    TDocumentFormatSection(
        String name,
        IDocumentFormatFieldBase[] fields,
        int height,
        int width,
        ESectionType type,
        boolean isPageLeadSection,
        boolean printSectionBodyOnSubpages,
        IDocumentFormatSection[] subsections) {
        this.name = name;
        // The caller's array is stored by reference, so later changes to its elements show through
        // getFields.
        this.fields = fields;
        this.height = height;
        this.width = width;
        this.type = type;
        this.isPageLeadSection = isPageLeadSection;
        this.printSectionBodyOnSubpages = printSectionBodyOnSubpages;
        this.subsections = subsections;
        }

    TDocumentFormatSection(
        String name,
        IDocumentFormatFieldBase[] fields,
        int height,
        int width,
        ESectionType type,
        boolean isPageLeadSection,
        boolean printSectionBodyOnSubpages,
        IDocumentFormatSection[] subsections,
        boolean printOddLineGreyed) {
        // A this(...) call must come first in a constructor, so the greying flag can only be set
        // after it.
        this(name, fields, height, width, type, isPageLeadSection, printSectionBodyOnSubpages, subsections);
        this.printOddLineGreyed = printOddLineGreyed;
        }
    
    @Override
    public String getName() {
        return name;
        }

    @Override
    public IDocumentFormatFieldBase[] getFields() {
        return fields;
        }

    @Override
    public int getHeight() {
        return height;
        }

    @Override
    public IDocumentFormatSection.ESectionType getSectionType() {
        return type;
        }

    @Override
    public IDocumentFormatSection[] getSubsections() {
        return subsections;
        }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isPageLeadSection() {
        return isPageLeadSection;
    }

    @Override
    public boolean printSectionBodyOnSubpages() {
        return printSectionBodyOnSubpages;
    }

    @Override
    public boolean printOddLineGreyed() {
        return printOddLineGreyed;
    }
}
