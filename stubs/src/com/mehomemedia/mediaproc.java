// Stand-in for the vendor's native media-processing library (com.mehomemedia): cutting and joining
// MP4 files is not done here; each call reports failure (-1) and writes no output file.
package com.mehomemedia;

import android.content.Context;

public class mediaproc {
    public mediaproc(Context context) {
    }

    public int DoneCuteMedia(String inputFile, String outputFile, String startTime, String durationTime) {
        return -1;
    }

    public int DoneCombineMedia(String fileList, String outputFile) {
        return -1;
    }
}
