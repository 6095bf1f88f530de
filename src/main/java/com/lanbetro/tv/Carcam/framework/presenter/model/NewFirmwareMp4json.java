/*
 * Holds one video entry's file name, related image name, mp4 and title folders and an exception
 * flag, all set through plain accessors.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

/*****************************************************************************
 * Class Name: NewFirmwareMp4json
 *****************************************************************************/

public class NewFirmwareMp4json {
    private String filename;
    /**
     * The false initializer is always replaced, since the only constructor assigns the argument.
     */
    private boolean isException = false;
    private String relatedImageName;
    private String mp4folder;
    private String titlefolder;

    /**
     * The sole constructor, so each instance states isException when created; the four strings
     * stay null until their setters run.
     */
    public NewFirmwareMp4json(boolean isException) {
        this.isException = isException;
    }


    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isException() {
        return isException;
    }

    public void setException(boolean exception) {
        isException = exception;
    }

    public String getRelatedImageName() {
        return relatedImageName;
    }

    public void setRelatedImageName(String relatedImageName) {
        this.relatedImageName = relatedImageName;
    }

    public String getMp4folder() {
        return mp4folder;
    }

    public void setMp4folder(String mp4folder) {
        this.mp4folder = mp4folder;
    }

    public String getTitlefolder() {
        return titlefolder;
    }

    public void setTitlefolder(String titlefolder) {
        this.titlefolder = titlefolder;
    }

}
