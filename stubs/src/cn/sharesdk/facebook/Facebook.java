// Stand-in for ShareSDK (social sharing SDK): no network; a share or sign-in ends at once in onError (no client installed here).
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook {
    public static final String NAME = "Facebook";

    public static class ShareParams extends Platform.ShareParams {
    }
}
