/*
 * Base for activities that builds each screen in a fixed order: doBeforeSetContent, then the
 * layout from setLayout_id, then field injection, then init. Injection assigns to each field
 * marked ViewInject with a positive id the view that findViewById returns for that id.
 */
package com.lanbetro.tv.Carcam.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.annotation.ViewInject;

import java.lang.reflect.Field;

public abstract class BaseActivity extends Activity {

    protected String TAG = "BaseActivity";

    protected abstract void doBeforeSetContent();

    protected abstract int setLayout_id();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doBeforeSetContent();
        setContentView(setLayout_id());
        // Must follow setContentView, because findViewById only finds views of a layout already
        // set; init runs last so it can use the injected fields.
        autoViewInject();
        init();
    }

    protected void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void autoViewInject() {
        Class<? extends BaseActivity> clas = this.getClass();
        // getDeclaredFields covers only the runtime class itself, so annotated fields of an
        // intermediate superclass are not injected.
        Field[] fields = clas.getDeclaredFields();
        for (Field f : fields) {
            processField(f);
        }
    }

    protected void processField(Field F) {
        try {
            if (F.isAnnotationPresent(ViewInject.class)) {
                ViewInject ann = F.getAnnotation(ViewInject.class);
                int r_id = ann.value();
                if (r_id > 0) {
                    F.setAccessible(true);
                    F.set(this, this.findViewById(r_id));
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
