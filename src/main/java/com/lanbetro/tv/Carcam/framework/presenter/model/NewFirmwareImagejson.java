/*
 * Holds an image file name and its folder and orders items by the number embedded in the name,
 * largest first. compareTo cuts each name to the digits from the first "2" to the first ".",
 * parses them as long and reverses the usual sign; names that do not parse compare equal.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

import android.support.annotation.NonNull;

/*****************************************************************************
 * Class Name: NewFirmwareImagejson
 *****************************************************************************/
public class NewFirmwareImagejson implements Comparable<NewFirmwareImagejson> {

    private String fileName;
    private String jpgfolder;

    public String getJpgfolder() {
        return jpgfolder;
    }

    public void setJpgfolder(String jpgfolder) {
        this.jpgfolder = jpgfolder;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    @Override
    public int compareTo(@NonNull NewFirmwareImagejson another) {
        // A null own name returns -1 at once, before the other name is examined.
        if (fileName != null) {
            String d1 =null;
            // Example: "a2017.jpg" has its first "2" at index 1 and "." at index 5, giving key
            // "2017".
            if(!fileName.startsWith("2")) {
                d1 =  fileName.substring(fileName.indexOf("2"), fileName.indexOf("."));
            }else{
                // A name already starting with "2" is used up to its first ".", or whole without one.
                d1 = fileName.indexOf(".") >= 0 ? fileName.substring(0, fileName.indexOf(".")) : fileName;
            }
            String d2 = another.getFileName();
            if(!d2.startsWith("2")) {
                d2 =  d2.substring(d2.indexOf("2"), d2.indexOf("."));
            } else if (d2.indexOf(".") >= 0) {
                d2 = d2.substring(0, d2.indexOf("."));
            }
            try {
                long longD1 = Long.parseLong(d1);
                long longD2 = Long.parseLong(d2);
                // Reversed sign: for keys 2017 and 2020 this returns 1, so "2020" sorts ahead of
                // "2017".
                if (longD1 < longD2) {
                    return 1;
                } else if (longD1 == longD2) {
                    return 0;
                } else {
                    return -1;
                }
            } catch (Exception e) {
                // Keys that are not plain digits, such as "20a1", end up here and count as equal.
                return 0;
            }

        } else {
            return -1;
        }
    }

}
