/*
 * Base fragment that creates a PreferencesUtil in onCreate for subclasses, and offers a helper
 * that starts an activity by its class.
 */
package com.lanbetro.tv.Carcam.ui.tab.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

/**
 * 类描述: 带头像的Fragment(个人页)的基类:创建时准备好用户信息的PreferencesUtil,并提供跳转界面的方法。
 */
public class PhotoFragment extends Fragment {

    protected PreferencesUtil preferencesUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so subclasses can use it from their own onCreate, after calling super.
        preferencesUtil = new PreferencesUtil(getActivity());
    }

    /** 打开另一个界面 */
    public void showActivity(Activity aty, Class<?> cls) {
        // An explicit intent to the given class, with no extras or flags.
        Intent intent = new Intent(aty, cls);
        aty.startActivity(intent);
    }
}
