/*
 * Base for the tab fragments. onCreateView gets the root from the subclass, binds @BindView fields
 * from it, and runs initData then initWidget on the main thread. Only after that does it start a
 * worker thread for initDataFromThread. When the worker ends, a main-thread post calls
 * threadDataInited, so the subclass can use the loaded data on views.
 */
package com.lanbetro.tv.Carcam.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 类描述:所有Fragment(各个tab)的基类。inflaterView给出根布局之后绑定带@BindView注解的控件,
 * 再依次调用initData、initWidget;initDataFromThread在子线程执行,完成后在主线程回调threadDataInited。
 * 注册了click的控件的点击交给widgetClick处理。
 */
public abstract class KJFragment extends Fragment implements View.OnClickListener {

    protected View fragmentRootView;

    /**
     * Static, so all fragments share one handler on the main looper for the worker-finished
     * callback.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 返回本Fragment的根布局 */
    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentRootView = inflaterView(inflater, container, savedInstanceState);
        initBindView(fragmentRootView);
        initData();
        initWidget(fragmentRootView);
        // Started only after initWidget, so the worker sees widgets already set up, but the worker
        // may still outlive the fragment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initDataFromThread();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment was detached before the worker finished,
                        // threadDataInited is skipped.
                        if (isAdded()) {
                            threadDataInited();
                        }
                    }
                });
            }
        }).start();
        return fragmentRootView;
    }

    /** 按@BindView注解查找根布局下的控件并赋给字段(沿父类一直找到KJFragment为止) */
    private void initBindView(View root) {
        if (root == null) {
            return;
        }
        Class<?> cls = getClass();
        while (cls != null && cls != KJFragment.class) {
            for (Field field : cls.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView == null) {
                    continue;
                }
                try {
                    View view = root.findViewById(bindView.id());
                    field.setAccessible(true);
                    // Unlike the activity base, the field is set even for a missing view, which
                    // gives null. A view of the wrong type makes set throw, and the catch below
                    // logs it.
                    field.set(this, view);
                    if (bindView.click() && view != null) {
                        view.setOnClickListener(this);
                    }
                } catch (Exception e) {
                    Log.e("KJFragment", "bind view failed: " + field.getName(), e);
                }
            }
            cls = cls.getSuperclass();
        }
    }

    /** 子线程中初始化数据 */
    protected void initDataFromThread() {
    }

    /** initDataFromThread完成后在主线程调用 */
    protected void threadDataInited() {
    }

    /** 初始化数据(控件已绑定) */
    protected void initData() {
    }

    /** 初始化控件 */
    protected void initWidget(View parentView) {
    }

    /** 控件点击 */
    protected void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }
}
