// Stand-in for ShareSDK (social sharing SDK): no network; a share or sign-in ends at once in onError (no client installed here).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    public static class ShareParams extends Platform.ShareParams {
    }
}
