/*
 * Lays out a document format's sections onto a list of printable pages, scaling format units to
 * page units and splitting wide content into horizontal subpages. The constructor first finds the
 * page header and footer sections and the subpage count. Then, for each copy and each copy name,
 * it walks the remaining sections in order, adding each one to the current page or breaking to a
 * new page. A break closes the page with the footer, opens the next numbered page with its
 * subpages, and repeats the page header and any open table header.
 */
package pl.com.galnolix.documentprinting.devices;

import java.awt.Dimension;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

final class TDocumentPrinterBook {
    
    /**
     * Flat list of every page and subpage for all copies, in print order: each main page is
     * followed by its subpages.
     */
    private final LinkedList<TDocumentPrinterBookPage> pages = new LinkedList<TDocumentPrinterBookPage>();
    
    private final int pagesCountX;
	/**
	 * Multiplier from format units to page units, applied by fp_pp.
	 */
	private final INumber ppFactor;
	private final boolean asTemplate;
    
    /**
     * Page number of the last page of the most recently laid out copy; it counts main pages only,
     * since subpages share their page's number.
     */
    private int oneCopyPageCount = 0;

    /**
     * Added only when a page break occurs, so the first page of each run never gets it.
     */
    private IDocumentFormatSection pageHeader    = null;
    private IDocumentFormatSection pageFooter    = null;
    /**
     * Set while a table is open, so a page break inside the table repeats its header; cleared
     * again by TableFooter.
     */
    private IDocumentFormatSection currTableHeader = null;
    
    TDocumentPrinterBook(
    		IDocumentFormat format, 
            IDocumentPrintData data,
            Dimension pageSize, 
            int copies, 
            boolean printAsTemplate, 
            boolean scale) {
    	
    	final INumber pageSizeNum = TNumbersFactory.createNumber(pageSize.width);
    	final INumber fwFormatNum = TNumbersFactory.createNumber(format.getWidth());
    	// For example, page width 600 and format width 800 give 0.7500, so fp_pp(100) is 75;
    	// without scale the factor is ONE and sizes pass through unchanged.
    	ppFactor = (scale) ? pageSizeNum.divideStd(fwFormatNum, 4) : TNumbersFactory.ONE;
		asTemplate = printAsTemplate;


		// Number of horizontal subpages of each page
		pagesCountX = calculateSubpages(format, data, pageSize);

        // If several sections share one of these types, the last one in the list wins.
        for (IDocumentFormatSection section : format.getSections() ) {
        	if(section.getSectionType()==ESectionType.NotFirstPageHeader){
      			pageHeader = section;
            } else 
            if(section.getSectionType()==ESectionType.PageFooter){
                pageFooter = section;
            }
        }

        // Every copy name is laid out once per copy, each run starting again at page 1; copies 2
        // with two names give four runs.
        for( int icopy = 0; icopy < copies; icopy++ )
			for( int icopytype = 0; icopytype < format.getCopiesNames().length; icopytype++){

    		TDocumentPrinterBookPage currPage = createPageAndSubpages(pageSize, data, 1, format.getCopiesNames()[icopytype], asTemplate, pagesCountX);

    		for (IDocumentFormatSection section : format.getSections() ) {
    			// The header and footer are placed only by the page-break helpers, never in
    			// sequence with the other sections.
    			if(section.getSectionType()==ESectionType.NotFirstPageHeader ||
    					section.getSectionType()==ESectionType.PageFooter ) continue;

    			if(section.getSectionType()==ESectionType.TableHeader){
    				currTableHeader = section;
    			}

    			if(section.getSectionType()==ESectionType.TableFooter){
    				currTableHeader = null;
    			}

    			int repetitions;
    			// Dla TableLine tyle powtórzeń, ile wierszy tabeli
    			if(section.getSectionType() == ESectionType.TableLine){
        			repetitions	= data.getSectionRepetitionY(section.getName());
        		}
    			else
    			// inne sekcje podajemy perymetra 0/1, gdy liczba powtórzeń wynosi 0 to i tak ignorujemy, więc nie doliczamy
    				repetitions	= (data.getSectionRepetitionY(section.getName()) == 0 ? 0 : 1) ;
   				
    			for ( int repetition = 0; repetition < repetitions; repetition++ )
    				currPage = addSectionToThisOrNextPage(currPage, section, repetition, data);

    		} // Po wszystkich sekcjach, zamykamy stronę

    		// Only the final page of each run gets its footer here; earlier pages got theirs when
    		// they broke.
    		onPutPageFooter(currPage, data);
    		oneCopyPageCount = currPage.pageNo;
    	}
    }
    
    private TDocumentPrinterBookPage createPageAndSubpages(Dimension pageSize, IDocumentPrintData data, int pageNo, String copyName, boolean asTemplate, int subpages) {
        TDocumentPrinterBookPage page = new TDocumentPrinterBookPage(pageSize, this, data, pageNo, 0, copyName, asTemplate);
        pages.add(page);
        // Subpages get indices 1 to subpages-1 and share pageNo; with subpages 3, the page and
        // then two subpages are appended to pages.
        for (int isp = 0; isp < subpages - 1; isp++) {
            final TDocumentPrinterBookPage p = new TDocumentPrinterBookPage(pageSize, this, data, pageNo, isp + 1, copyName, asTemplate);
            page.addSubpage(p);
            pages.add(p);
        }
        return page;
    }

    private TDocumentPrinterBookPage addSectionToThisOrNextPage(TDocumentPrinterBookPage page, IDocumentFormatSection section,	int investigatedRepetition, IDocumentPrintData data) {
    	final int thisSectionHeight = fp_pp(section.getHeight());
    	final int footerHeight = ( pageFooter == null ? 0 : fp_pp(pageFooter.getHeight()) );
		// Reserves the footer's height, so the footer still fits when this page is later closed.
		if (page.isPlaceForNextSection(thisSectionHeight + footerHeight)) {
            page.addSection(section, investigatedRepetition, data);
		} else {
			onPutPageFooter(page, data);
			page = createPageAndSubpages(page.pageSizePP, data, page.pageNo + 1, page.copyName, asTemplate, pagesCountX);
			onPutPageHeader(page, data);
			// Skipped when the section is the table header itself, which would otherwise appear
			// twice.
			if (section != currTableHeader)
				onPutTableHeader(page, data);
			if (page.isPlaceForNextSection(thisSectionHeight)) {
				page.addSection(section, investigatedRepetition, data);
			}
		}

		return page;
	}

    private void onPutPageHeader(TDocumentPrinterBookPage page, IDocumentPrintData data ) {
    	if (pageHeader != null)
    		page.addSection(pageHeader, 0, data);
    }

    private void onPutTableHeader(TDocumentPrinterBookPage page, IDocumentPrintData data ) {
    	if (currTableHeader != null)
    		page.addSection(currTableHeader, 0, data);
	}

	private void onPutPageFooter(TDocumentPrinterBookPage page, IDocumentPrintData data) {
    	if (pageFooter != null)
    		page.addSection(pageFooter, 0, data);
	}

	private int calculateSubpages(IDocumentFormat format, IDocumentPrintData data, Dimension pageSize) {
        int subpages_max = 1;
        for( IDocumentFormatSection section : format.getSections()){
        	int subpages = 1;
        	int x = 0;
            IDocumentFormatSection pageLeadSection = null;

            // A negative width means the section spans the full page width.
            int sectionWidth = ( fp_pp(section.getWidth()) < 0 ? pageSize.width : fp_pp(section.getWidth()) );

            // bierzemy x dla section bez relacji z subsection
            x += sectionWidth;

            if(section.getSubsections().length > 0){
	            int subsectionsRepetitions	= data.getSectionRepetitionX(section.getName());
            	
	            for( int repetition = 0; repetition < subsectionsRepetitions; repetition++ )
	            	for( IDocumentFormatSection subsection : section.getSubsections() )
		            	if( subsection.isPageLeadSection()) pageLeadSection = subsection;
		            	else 
		            	if( data.isSubsectionVisible(subsection.getName()))
		            		if( x + fp_pp(subsection.getWidth()) < pageSize.width)
	                				x += fp_pp(subsection.getWidth());
                			else {
                				// podsekcja nie mieści się, zaczynamy kolejną podstronę
                				subpages++;
                				x = 0 +
                				    (pageLeadSection == null ? 0 : fp_pp(pageLeadSection.getWidth())) + 
                					fp_pp(subsection.getWidth())	;
                			}
	            	
            }


            // The section needing the most subpages decides the subpage count for the whole book.
            subpages_max = (subpages > subpages_max ? subpages : subpages_max);
        } 

        return subpages_max;
    }

    int fp_pp(int i){
    	// Scales a format-unit value to page units; any rounding follows INumber.asInt.
    	return TNumbersFactory.createNumber( i ).multiply( ppFactor ).asInt();
    }
    
    Point fp_pp(Point point){
  	  return new Point(fp_pp(point.x), fp_pp(point.y));
    }
    
    Dimension fp_pp(Dimension dim){
    	return new Dimension(fp_pp(dim.width),fp_pp(dim.height));
    }

    int getPagesCount(){
        // Counts subpages and all copies.
        return pages.size();
    }
    
    int getPagesCountOfOneCopy(){
        return oneCopyPageCount;
    }
    
    TDocumentPrinterBookPage getPage( int idx ) throws NoSuchFieldException{
        // An index past the end raises NoSuchFieldException; a negative index reaches
        // LinkedList.get, which throws IndexOutOfBoundsException.
        if( pages.size() <= idx) 
            throw new NoSuchFieldException("Brak strony o podanym numerze");
        return pages.get( idx );
    }

}
