// Stand-in for ShareSDK (social sharing SDK): no network; a share or sign-in ends at once in onError (no client installed here).
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter {
    public static final String NAME = "Twitter";

    public static class ShareParams extends Platform.ShareParams {
    }
}
