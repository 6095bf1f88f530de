/*
 * Builds a bottom-anchored picker with a grid of names from R.array.city_headers and a horizontal
 * list of entries from R.array.abc_arrays, all at construction time through init. The user picks
 * one grid item and one list item in either order; each pick marks its entry, clears the others in
 * that list and refreshes its adapter. When both sides have a pick, the grid name followed by the
 * list entry is stored in result, handed to OnResultListener and the dialog dismisses itself.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.view.HorizontalListView;
import com.lanbetro.tv.Carcam.ui.view.dialog.adapter.SelAbcAdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.adapter.SelCityAdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.entity.SelCity;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class SelCityDialog extends Dialog{

    public static int REQUEST_CODE_CAMERA = 0X01;  //请求码【拍照】
    public static int REQUEST_CODE_ALBUM = 0X02;   //请求码【相册】
    public static int REQUEST_CODE_DEAL_PIC = 0X03;   //请求码【裁剪】

    private Context mContext;

    /**
     * Called once both picks exist; it must be set through setListener before the second pick, as
     * both handlers call it directly.
     */
    private OnResultListener listener;


    private RelativeLayout v;

    private GridView city_gv;

    private HorizontalListView listView;

    private SelCityAdapter  adapter;

    /**
     * sel1 and sel2 record that the grid and the list each have a pick; they are never cleared, so
     * if the same instance is shown again, one more pick on either side completes at once.
     */
    private boolean sel1;

    private boolean sel2;

    /**
     * Latest names picked in the grid and list; a repeat pick on the same side before the other
     * side is chosen simply replaces it.
     */
    private String selS1 ;

    private String selS2 ;

    private SelAbcAdapter abcAdapter;

    private List<SelCity> cityList;

    private List<SelCity> enList;

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    /**
     * Stays null until both sides are picked.
     */
    private String result;

    public String getResult() {
        return result;
    }

    public SelCityDialog(Context context, String contentStr) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }

    public SelCityDialog(Context context, String title, String contentStr) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }

    public SelCityDialog(Context context) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }

    public SelCityDialog(Context context, int theme, String contentStr) {
        super(context, theme);
        mContext = context;
        init();
    }

    public void init() {
        v = (RelativeLayout) View.inflate(mContext, R.layout.city_dialog_layout, null);
        setContentView(v);
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(android.R.style.Animation_InputMethod);
        WindowManager.LayoutParams lp_login = mWindow.getAttributes();
        // Width comes from the application singleton, height fills the screen, and gravity pins
        // the window to the bottom.
        lp_login.width = VLCApplication.getInstrance().WIDTH;
        lp_login.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setAttributes(lp_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        city_gv = (GridView)v.findViewById(R.id.city_gv);
        cityList = new ArrayList<>();
        enList = new ArrayList<>();
        listView = (HorizontalListView) v.findViewById(R.id.listview);

        Resources res = mContext.getResources();
        String[] planets = res.getStringArray(R.array.city_headers);
        String[] abcs = res.getStringArray(R.array.abc_arrays);

        // Keeps only the text before the first comma of each entry, so an entry such as "A,B"
        // becomes "A"; one without a comma is kept whole.
        for (String city : planets) {
            SelCity selCity = new SelCity();
            selCity.cityName = city.split(",")[0];
            cityList.add(selCity);
        }

        for (String city : abcs) {
            SelCity selCity = new SelCity();
            selCity.cityName = city;
            enList.add(selCity);
        }

        adapter = new SelCityAdapter(mContext,cityList);
        city_gv.setAdapter(adapter);

        city_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelCity city = cityList.get(position);
                city.isSel = true;
                sel1 = true;
                selS1 = city.cityName;
                setFalse(city,cityList);
                adapter.notifyDataSetChanged();
                // Completes only if the list already has a pick; for example grid "A" then list
                // "B" yields "AB", with the grid name always first.
                if (sel1 && sel2){
                    Log.d("zwh","车牌"+selS1+selS2);
                    result = selS1+selS2;
                    listener.onResultCallBack(result);
                    dismiss();
                }

            }
        });

        abcAdapter = new SelAbcAdapter(mContext,enList);
        listView.setAdapter(abcAdapter);

        // List picks come from item selection, not clicks; the click listener below does nothing.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelCity city = enList.get(position);
                city.isSel = true;
                sel2 = true;
                selS2 = city.cityName;
                setFalse(city,enList);
                abcAdapter.notifyDataSetChanged();
                if (sel1 && sel2){
                    Log.d("zwh","车牌"+selS1+selS2);
                    result = selS1+selS2;
                    listener.onResultCallBack(result);
                    dismiss();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });



    }

    // Clears the selection flag of every entry whose name differs from c
    public void setFalse(SelCity c, List<SelCity> selCities){
        // Matches by name, not identity, so entries sharing c's name keep their flag; c itself is
        // marked by the caller before this runs.
        for (SelCity city : selCities){
            if (!c.cityName.equals(city.cityName)){
                city.isSel = false;
            }
        }
    }

 /**
  * Receives the concatenated pick once per completion, just before dismiss.
  */
 public interface OnResultListener {
        public void onResultCallBack(String result);
    }



}
