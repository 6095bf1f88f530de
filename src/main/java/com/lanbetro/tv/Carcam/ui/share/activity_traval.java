package com.lanbetro.tv.Carcam.ui.share;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.lanbetro.tv.Carcam.R;

import java.util.ArrayList;
import java.util.List;

public class activity_traval extends FragmentActivity {
    public  List<Fragment> fragments = new ArrayList<Fragment>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tralval);

        if (savedInstanceState != null) {
            // The fragment manager has restored the fragment; its type is a plain field, so it is
            // set again.
            activity_new_youji restored = (activity_new_youji) getSupportFragmentManager().findFragmentById(R.id.lv_fragment_container);
            restored.type = 1;
            fragments.add(restored);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Only one fragment is added, with type 1; it is pushed to the back stack, so back closes
        // the activity itself (onBackPressed) instead of popping it.
        activity_new_youji fragment = new activity_new_youji();
        fragment.type = 1;

        fragments.add(fragment);
        transaction.add(R.id.lv_fragment_container, fragments.get(0));
        transaction.addToBackStack("fragment1");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
