/*
 * Shows a bottom-anchored, full-width dialog where the user picks one entry from a grid of names
 * and one from a horizontal list of letters, both loaded from string-array resources. Each pick
 * marks its item as selected, unmarks the others in the same list and refreshes that adapter. As
 * soon as both sides have a value, the two strings are joined (grid value first), stored as the
 * result, passed to the OnResultListener, and the dialog dismisses itself. setListener is expected
 * to be called before the second pick, because the callback is invoked directly.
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
import android.widget.LinearLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.view.HorizontalListView;
import com.lanbetro.tv.Carcam.ui.view.dialog.adapter.SelAbcAdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.adapter.SelCityAdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.entity.SelCity;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class DateTimeDialog extends Dialog {
    /**
     * 照相的requestcode
     */
    public static int REQUEST_CODE_CAMERA = 1;
    /**
     * 从相册中选择的requestcode
     */
    public static int REQUEST_CODE_ALBUM = 2;
    /**
     * 裁剪图片的requestcode
     */
    public static int REQUEST_CODE_DEAL_PIC = 3;

    /**
     * Root of the inflated layout; init casts it to LinearLayout, so the layout's root must be
     * one.
     */
    private LinearLayout v;
    private GridView city_gv;
    /**
     * Latest value taken from the grid (selS1) and from the letter list (selS2).
     */
    private String selS1,selS2;
    /**
     * Each flag turns true on the first pick on its side and is never reset, so once both are set,
     * any later pick on either side fires the callback again.
     */
    private boolean sel1,sel2;
    private List<SelCity> cityList;
    private List<SelCity> enList;
    private SelCityAdapter adapter;
    private SelAbcAdapter abcAdapter;
    private HorizontalListView listView;
    /**
     * Holds the joined value, e.g. grid "X" plus letter "B" gives "XB"; stays null until both
     * sides are picked.
     */
    private String result;
    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    private OnResultListener listener ;

    public String getResult() {
        return result;
    }


    private Context mContext;

    /**
     * Every constructor builds the whole view immediately through init(); the extra string
     * arguments are not stored.
     */
    public DateTimeDialog(Context context, String contentStr) {
        super(context, R.style.TranDialog);
        this.mContext = context;
        init();
    }

    public DateTimeDialog(Context context,String title,String contentStr) {
        super(context, R.style.TranDialog);
        this.mContext = context;
        init();
    }


    public DateTimeDialog(Context context) {
        super(context, R.style.TranDialog);
        this.mContext = context;
        init();
    }

    public DateTimeDialog(Context context, int theme, String contentStr) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    /**
     * Inflates the layout, sizes and places the window, then fills both adapters and wires the
     * listeners, all in one pass from the constructor.
     */
    public void init() {
        v = (LinearLayout) View.inflate(mContext,
                R.layout.data_time_dialog_layout, null);
        setContentView(v);
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(android.R.style.Animation_InputMethod);
        WindowManager.LayoutParams lp_login = mWindow.getAttributes();
        // The width comes from the application object's WIDTH field, and the height fills the
        // parent, with the window pinned to the bottom and the background dimmed.
        lp_login.width =VLCApplication.getInstrance().WIDTH;
        lp_login.height = WindowManager.LayoutParams.FILL_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setAttributes(lp_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);
        city_gv = (GridView) v.findViewById(R.id.city_gv);
        cityList = new ArrayList<>();
        enList = new ArrayList<>();
        listView = (HorizontalListView) v.findViewById(R.id.listview);
        //城市
        Resources res = mContext.getResources();
        String[] planets = res.getStringArray(R.array.city_headers);
        SelCity selCity ;
        //显示省份
        for (String city: planets){
            selCity = new SelCity();
            // Only the text before the first comma is shown; an entry such as "A,B,C" appears as
            // "A".
            selCity.cityName = city.split(",")[0];
            cityList.add(selCity);
        }
        String[] abcs = res.getStringArray(R.array.abc_arrays);
        //英文
        for ( String city : abcs){
            selCity = new SelCity();
            selCity.cityName  = city;
            enList.add(selCity);
        }
        adapter = new SelCityAdapter(mContext, cityList);
        city_gv.setAdapter(adapter);
        city_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid reacts to clicks; the chosen item is flagged and stored before setFalse
                // clears the rest, so the adapter redraws with exactly this name marked.
                SelCity city =  cityList.get(position);
                city.isSel = true;
                sel1 = true;
                selS1 = city.cityName;
                setFalse(city,cityList);
                adapter.notifyDataSetChanged();
                // Completes only when the letter side was picked earlier; otherwise it waits for
                // onItemSelected.
                if (sel2){
                    Log.d("dev", "车牌" + selS1 + selS2);
                    result = selS1 + selS2;
                    listener.onResultCallBack(result);
                    dismiss();
                }
            }
        });

        abcAdapter = new SelAbcAdapter(mContext,enList);
        listView.setAdapter(abcAdapter);
        // The letter part is taken from selection events, not clicks; the click handler registered
        // below does nothing.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SelCity city =   enList.get(position);
            city.isSel = true;
            sel2 = true;
            selS2 = city.cityName;
                setFalse(city,enList);
                abcAdapter.notifyDataSetChanged();
                // Mirror of the grid branch: the result is always selS1 followed by selS2,
                // whichever side is picked last.
                if (sel1){
                    Log.d("dev", "车牌" + selS1 + selS2);
                    result = selS1 + selS2;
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

    /**
     * Unmarks every item whose name differs from c's; items sharing c's name keep their flag, so
     * with two "A" entries both could stay selected.
     */
    public void setFalse(SelCity c, List<SelCity> selCities){
        for ( SelCity city : selCities){
            if (!c.cityName.equals(city.cityName)){
                city.isSel = false;
            }
        }
    }
    public interface OnResultListener{
        void onResultCallBack(String result);
    }
}
