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

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Only one fragment is added, with type 1; it is pushed to the back stack, so back first
        // pops it and leaves the activity empty.
        activity_new_youji fragment = new activity_new_youji();
        fragment.type = 1;

        fragments.add(fragment);
        transaction.add(R.id.lv_fragment_container, fragments.get(0));
        transaction.addToBackStack("fragment1");
        transaction.commit();
    }
}
