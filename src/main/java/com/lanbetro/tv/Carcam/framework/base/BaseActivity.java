/*
 * Base for the app's screens. onCreate sets the layout, fills @BindView fields by walking the
 * subclass chain, then calls the hook methods in a fixed order while one hook runs on a new
 * thread. Clicks on registered views reach widgetClick, and the lifecycle callbacks record the
 * current state in activityState. The skip and show helpers start other screens, and skip also
 * finishes the calling screen.
 */
package com.lanbetro.tv.Carcam.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 类描述:所有Activity的基类。setRootView之后绑定带@BindView注解的控件,再依次调用initData、initWidget;
 * 注册了click的控件的点击交给widgetClick处理。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, I_KJActivity, I_SkipActivity {

    /**
     * Activity状态
     */
    public int activityState = DESTROY;

    /**
     * Log tag for subclasses that log without declaring their own (e.g. activity_sel_wifi).
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must follow setRootView, because findViewById needs the layout. It must also
        // come before initData and initWidget, which read the bound fields.
        setRootView();
        initInjectedView();
        initWithSavedInstanceState(savedInstanceState);
        // initDataFromThread runs off the main thread alongside initData and initWidget, with no
        // order between them and no callback when it ends, so it must not touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initDataFromThread();
            }
        }).start();
        initData();
        initWidget();
    }

    private void initInjectedView() {
        // Stops at BaseActivity, so fields at every subclass level are bound but none of this
        // class or Activity.
        for (Class<?> c = getClass(); c != null && c != BaseActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView == null) {
                    continue;
                }
                try {
                    View view = findViewById(bindView.id());
                    field.setAccessible(true);
                    // A view of the wrong type leaves the field as it was, while a missing id sets
                    // the field to null.
                    if (view == null || field.getType().isInstance(view)) {
                        field.set(this, view);
                    }
                    // The click listener is registered even when the field type did not match.
                    if (bindView.click() && view != null) {
                        view.setOnClickListener(this);
                    }
                } catch (IllegalAccessException e) {
                    // An access failure crashes onCreate rather than leaving a field silently
                    // unbound.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Runs after the views are bound and before initData, with the saved state (map views need it
     * for their onCreate).
     */
    public void initWithSavedInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void initDataFromThread() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    /**
     * Title-bar back button (android:onClick="back" in the layouts): closes the screen.
     */
    public void back(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = RESUME;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = PAUSE;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = STOP;
    }

    @Override
    protected void onDestroy() {
        activityState = DESTROY;
        super.onDestroy();
    }

    @Override
    public void skipActivity(Activity aty, Class<?> cls) {
        // The screen finished is aty, the one passed in, not necessarily this one. It is closed
        // after the new screen has been requested.
        showActivity(aty, cls);
        aty.finish();
    }

    @Override
    public void skipActivity(Activity aty, Class<?> cls, Bundle extras) {
        showActivity(aty, cls, extras);
        aty.finish();
    }

    @Override
    public void skipActivity(Activity aty, Intent it) {
        showActivity(aty, it);
        aty.finish();
    }

    @Override
    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }

    @Override
    public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(aty, cls);
        intent.putExtras(extras);
        aty.startActivity(intent);
    }

    @Override
    public void showActivity(Activity aty, Intent it) {
        aty.startActivity(it);
    }
}
