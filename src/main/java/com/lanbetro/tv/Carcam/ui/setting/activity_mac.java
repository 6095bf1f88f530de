/*
 * Shows the phone's MAC address and, when stored in preferences, the sn, IMEI and ICCID values,
 * each in a row that copies its text to the clipboard when tapped. The MAC is read live through
 * NetUtil, while the other three come from PreferencesUtil, and a row is hidden when its value is
 * not stored.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

public class activity_mac extends BaseActivity {

    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.macRl)
    private RelativeLayout macRl;
    @BindView(id = R.id.macTv)
    private TextView macAddress;
    @BindView(id = R.id.snTv)
    private TextView snTv;
    @BindView(id = R.id.snRl)
    private RelativeLayout snRl;
    private PreferencesUtil preferencesUtil;
    @BindView(id = R.id.imeiRl)
    private RelativeLayout imeiRl;
    @BindView(id = R.id.imeiTv)
    private TextView imeiTv;

    @BindView(id = R.id.iccidRl)
    private RelativeLayout iccidRl;
    @BindView(id = R.id.iccidTv)
    private TextView iccidTv;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mac);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.Mac_address));
        String mac = NetUtil.getLocalMacAddress(this);
        // preferencesUtil must exist before the sn, imei and iccid reads below.
        preferencesUtil = new PreferencesUtil(this);
        // An empty or missing MAC shows the literal "unknow". Copying it then puts "UNKNOW" on the
        // clipboard, because each copy upper-cases the text.
        if (!StringUtil.isEmpty(mac)) {
            macAddress.setText(mac.toUpperCase());
        } else {
            macAddress.setText("unknow");
        }

        macRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard;
                ClipData myClip;
                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies what the row currently shows, upper-cased, under the clip label "text",
                // then confirms with a toast.
                myClip = ClipData.newPlainText("text", macAddress.getText().toString().toUpperCase());
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(),R.string.copyok,Toast.LENGTH_SHORT).show();
            }
        });

        String sn = preferencesUtil.getString("sn", null);
        // The row is shown only when getString returns non-null; otherwise it is set to GONE and
        // takes no space in the layout.
        if (sn != null) {
            snRl.setVisibility(View.VISIBLE);
            snTv.setText(sn);
        } else {
            snRl.setVisibility(View.GONE);
        }

        snRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard;
                ClipData myClip;
                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                myClip = ClipData.newPlainText("text", snTv.getText().toString().toUpperCase());
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(),R.string.copyok,Toast.LENGTH_SHORT).show();
            }
        });

        //imei
        imeiRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard;
                ClipData myClip;
                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                myClip = ClipData.newPlainText("text", imeiTv.getText().toString().toUpperCase());
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(),R.string.copyok,Toast.LENGTH_SHORT).show();
            }
        });

        // Handled the same way as sn: the row is visible only when a value is stored.
        String imei = preferencesUtil.getString("imei", null);
        if (imei != null) {
            imeiRl.setVisibility(View.VISIBLE);
            imeiTv.setText(imei);
        } else {
            imeiRl.setVisibility(View.GONE);
        }

        //iccid
        iccidRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard;
                ClipData myClip;
                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                myClip = ClipData.newPlainText("text", iccidTv.getText().toString().toUpperCase());
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(),R.string.copyok,Toast.LENGTH_SHORT).show();
            }
        });

        // Uses the same visibility rule for the ICCID row, with its copy listener already attached
        // above.
        String iccid = preferencesUtil.getString("iccid", null);
        if (iccid != null) {
            iccidRl.setVisibility(View.VISIBLE);
            iccidTv.setText(iccid);
        } else {
            iccidRl.setVisibility(View.GONE);
        }

    }
}
