/*
 * Declares two families of navigation from a source activity. Each family takes a target class, a
 * class with a Bundle of extras, or a prepared Intent.
 */
package com.lanbetro.tv.Carcam.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 类描述: 一个activity跳转到另外一个Activity
 */
public interface I_SkipActivity {
    /**
     * The skip and show families have identical signatures, so how they differ is up to the
     * implementation.
     */
    void skipActivity(Activity aty, Class<?> cls);

    void skipActivity(Activity aty, Class<?> cls, Bundle extras);

    void skipActivity(Activity aty, Intent it);

    void showActivity(Activity aty, Class<?> cls);

    void showActivity(Activity aty, Class<?> cls, Bundle extras);

    void showActivity(Activity aty, Intent it);
}
