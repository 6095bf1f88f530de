/*
 * Shows a device picture chosen from the model string held in TCPCommService.ProductModel. The
 * string is compared against model names from string resources, and the first match is displayed
 * through Universal Image Loader. A model that matches none of them gets the same picture as the
 * MC1 branch.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.content.Context;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 类描述：设备型号的图像显示
 */

public class ModelImageLoad {
    /**
     * 按产品型号加载对应的图像
     *
     * @param context
     * @param img_model
     */
    public static void loadMedelImage(Context context, ImageView img_model) {
        // ProductModel must be set before this runs, because toString() is called on it. The value
        // is trimmed and upper-cased, and then substring-matched. For example, " mc3 pro" becomes
        // "MC3 PRO", which matches a resource text "MC3" if that text is upper case. The branches
        // are tested in order and the first match wins.
        String model = TCPCommService.ProductModel.toString().trim().toUpperCase();
        /**MC1图像*/
        if (model.contains(context.getResources().getString(R.string.MC1)) || model.contains(context.getResources().getString(R.string.MC2))) {
            // MC1 and MC2 share one picture. The final else repeats this URI and option, so
            // unknown models are shown like MC1.
            ImageLoader.getInstance().displayImage("drawable://2130837773", img_model, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc1));
        } else if (model.contains(context.getResources().getString(R.string.MC3))) {
            /**MC3图像*/
            ImageLoader.getInstance().displayImage("drawable://2130837774", img_model, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc3));
        } else if (model.contains(context.getResources().getString(R.string.MC6))) {
            /**MC6图像*/
            ImageLoader.getInstance().displayImage("drawable://2130837777", img_model, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc6));
        } else if (model.contains(context.getResources().getString(R.string.MD2))) {
            /**MD2图像*/
            ImageLoader.getInstance().displayImage("drawable://2130837780", img_model, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.md2));
        } else if (model.contains(context.getResources().getString(R.string.MK1))) {
            /**MK1图像*/
            ImageLoader.getInstance().displayImage("drawable://2130837784", img_model, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mk1));
        } else {
            /**默认MC1图像*/
            ImageLoader.getInstance().displayImage("drawable://2130837773", img_model, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc1));
        }
    }


}
