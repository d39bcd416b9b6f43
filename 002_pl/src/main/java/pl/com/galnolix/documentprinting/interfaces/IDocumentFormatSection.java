/*
 * Describes one section of a document layout: its name, height, width, fields, nested subsections,
 * a type from ESectionType, and flags for page-lead, subpage and greyed-odd-line printing.
 */
package pl.com.galnolix.documentprinting.interfaces;

public interface IDocumentFormatSection {

    public enum ESectionType {

        Basic, NotFirstPageHeader, TableHeader, TableLine, TableFooter, PageFooter
    }

    String getName();

    int getHeight();

    IDocumentFormatFieldBase[] getFields();

    IDocumentFormatSection[] getSubsections();

    boolean printSectionBodyOnSubpages();

    int getWidth();

    boolean isPageLeadSection();

    ESectionType getSectionType();

    boolean printOddLineGreyed();
}
