// Stand-in for ShareSDK (social sharing SDK): no network; a share or sign-in ends at once in onError (no client installed here).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
    public static final String NAME = "Wechat";
    public static final int SHARE_VIDEO = Platform.SHARE_VIDEO;

    public static class ShareParams extends Platform.ShareParams {
    }
}
