// Stand-in for ShareSDK (social sharing SDK): no network; a share or sign-in ends at once in onError (no client installed here).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
