package com.fenvilix.torvoza.api.printing;

import java.io.Serializable;

/**
 * How a file is to be printed.
 */
public class PrintingOptions implements Serializable {

    public enum Orientation {
        Portrait, Landscape
    }

    /**
     * Every field is final and set only in the constructor, so an instance never changes once
     * built.
     */
    private final int numcopies;
    private final String pagerange;
    private final Orientation orientation;
    private final boolean grayscale;
    private final boolean fitToPage;
    private final String paperSize;

    /**
     * @param pagerange "from-to", or null for all pages
     * @param paperSize the paper's name, or null for the printer's default
     */
    public PrintingOptions(int numcopies, String pagerange, Orientation orientation, boolean grayscale,
            boolean fitToPage, String paperSize) {
        // The values are stored as given; a null pagerange or paperSize is kept as null.
        this.numcopies = numcopies;
        this.pagerange = pagerange;
        this.orientation = orientation;
        this.grayscale = grayscale;
        this.fitToPage = fitToPage;
        this.paperSize = paperSize;
    }

    public int getNumcopies() {
        return numcopies;
    }

    public String getPagerange() {
        return pagerange;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public boolean isGrayscale() {
        return grayscale;
    }

    public boolean isFitToPage() {
        return fitToPage;
    }

    public String getPaperSize() {
        return paperSize;
    }
}
