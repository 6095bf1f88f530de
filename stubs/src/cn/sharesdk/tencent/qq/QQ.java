// Stand-in for ShareSDK (social sharing SDK): no network; a share or sign-in ends at once in onError (no client installed here).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {
    public static final String NAME = "QQ";
    public static final int SHARE_IMAGE = Platform.SHARE_IMAGE;

    public static class ShareParams extends Platform.ShareParams {
    }
}
