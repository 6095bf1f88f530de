/*
 * Classifies a data source URL by its scheme into the play type that drives connecting and opening
 * the native player. The ordinal is passed to OpenVideoPlayer, so the order of the constants
 * matters.
 */
package com.lorsavex.sdk.player;

import com.lorsavex.sdk.util.Preconditions;
import com.lorsavex.sdk.util.StringUtil2;

public enum PlayType {
    HLS,
    AULP,
    Record, ATLP, RTMP;


    public static PlayType getPlayType(String datasource) {
        PlayType playType;
        // A null or blank source gives AULP.
        if (datasource == null || datasource.trim().length() == 0)
            playType = AULP;
        else {
            // A source with no scheme is stopped here by checkNotNull.
            Preconditions.checkNotNull(StringUtil2.getScheme(datasource));
            // Schemes compare ignoring case: topvdn reads protocolType, qstp gives ATLP, qsup
            // AULP, lyrecord Record, http HLS, rtmp RTMP, and anything else, such as https, AULP.
            if (StringUtil2.getScheme(datasource).equalsIgnoreCase("topvdn")) {
                // A missing or non-numeric protocolType makes parseInt throw
                // NumberFormatException.
                int protocolType = Integer.parseInt(StringUtil2.getQueryParameter(datasource, "protocolType"));
                // protocolType 1 gives AULP, 2 ATLP, 3 Record, any other number AULP.
                if (protocolType == 2)
                    playType = PlayType.ATLP;
                else if (protocolType == 1)
                    playType = PlayType.AULP;
                else if (protocolType == 3)
                    playType = PlayType.Record;
                else
                    playType = PlayType.AULP;
            } else if (StringUtil2.getScheme(datasource).equalsIgnoreCase("qstp"))
                playType = PlayType.ATLP;
            else if (StringUtil2.getScheme(datasource).equalsIgnoreCase("qsup"))
                playType = PlayType.AULP;
            else if (StringUtil2.getScheme(datasource).equalsIgnoreCase("lyrecord"))
                playType = PlayType.Record;
            else if (StringUtil2.getScheme(datasource).equalsIgnoreCase("http"))
                playType = PlayType.HLS;
            else if (StringUtil2.getScheme(datasource).equalsIgnoreCase("rtmp"))
                playType = PlayType.RTMP;
            else
                playType = PlayType.AULP;
        }

        return playType;
    }


}
