/*
 * One list row that is either a date header or a file entry, chosen by ifDateSeparte. Header rows
 * use dateSeparte; file rows use imagePath and ifMP4.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

/**
 * One row of the exception list (ExceptionAdapter): an image or video file, or a date-header row
 * when ifDateSeparte is set.
 */
public class TempException {
    /**
     * Defaults to false, so a new row is a file row until it is marked as a header.
     */
    private boolean ifDateSeparte;
    private String dateSeparte;
    private String imagePath;
    /**
     * False by default, so a file row counts as an image unless this is set.
     */
    private boolean ifMP4;

    public boolean isIfDateSeparte() {
        return ifDateSeparte;
    }

    public void setIfDateSeparte(boolean ifDateSeparte) {
        this.ifDateSeparte = ifDateSeparte;
    }

    public String getDateSeparte() {
        return dateSeparte;
    }

    public void setDateSeparte(String dateSeparte) {
        this.dateSeparte = dateSeparte;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isIfMP4() {
        return ifMP4;
    }

    public void setIfMP4(boolean ifMP4) {
        this.ifMP4 = ifMP4;
    }
}
