/*
 * Shows how space is used on the dashcam's TF card, which it reaches through a TCP command
 * service, and lets the user erase one media category or format the card. initData binds the
 * service. Once it connects, the screen asks for card space and per-category sizes. The replies
 * arrive as EventBus events in onEventMainThread, which fills the list adapters. A list click
 * first checks the global connection flag and a stored firmware string, then opens a confirmation
 * dialog built by getView; confirming sends a delete or format command, and the completion event
 * triggers a fresh size request.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.ITCPBindCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.setting.adapter.CategoryAdapter;
import com.lanbetro.tv.Carcam.ui.setting.adapter.FomateAdapter;
import com.lanbetro.tv.Carcam.ui.setting.adapter.SumAdapter;

import de.greenrobot.event.EventBus;

public class activity_TF_manager extends BaseActivity {
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.sum)
    private ListView lv_sum;
    @BindView(id = R.id.formate)
    private ListView lv_fomate;
    @BindView(id = R.id.category)
    private ListView lv_category;
    /**
     * Holds the one dialog this screen has on screen. Every dialog is created through getDialog
     * and stored here, so DisClickListener, the delete events and the next getDialog call can all
     * close it.
     */
    private Dialog dialog;
    private SumAdapter sAdapter;
    private CategoryAdapter cAdapter;
    private FomateAdapter fAdapter;
    /**
     * Also serves as the ServiceConnection given to bindService and unbindService. Commands go
     * through its getmTCPCommService(). Because the field has the same name as its class, the
     * constructor call must use the fully qualified class name.
     */
    private TCPService TCPService;
    private final String TAG = "activity_TF_manager";

    /**
     * These are the modes for getView. dialog_ask confirms a format, inform shows text with no
     * buttons, and the literal 3 shows text with a single close button. The erase modes 67, 68 and
     * 69 are switch labels, so they must differ from each other and from 0, 1 and 3.
     */
    private final int dialog_ask = 0;
    private final int inform = 1;
    private final int eraseImageOnly = 67;
    private final int eraseVedioOnly = 68;
    private final int eraseCommonOnly = 69;
    private DisClickListener dismissListener;
    /**
     * Set to false once the format command has gone out. It becomes true again on a failed format
     * reply, or when a space reply reports a nonzero total. GoFormateListener will not send a
     * format while it is false.
     */
    private boolean AllowFormate = true;
    /**
     * This is a handler code, not a getView mode. It must differ from
     * TCPCommandConstant.CMD_FORMAT_SD_CARD, because both are case labels in the handler's switch.
     */
    private final int MESSAGE_GET_SD_FILE_SPACE_SITUATION = 1;

    private String disConnect_Carcam, will_clear_TF, will_delete_photos, will_delete_related_vedio,
            will_delete_normal_vedio, go_formate_TF, deleting_photos, deleting_related_vedio,
            deleting_normal_vedio, formating, operation_success, operation_fail, please_pay_attention;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_tf_manager);
    }

    @Override
    public void initData() {
        super.initData();
        // Reset on every creation, so a new screen always starts with formatting allowed.
        AllowFormate = true;
        Resources res = getResources();
        title.setText(getString(R.string.tf_manager));
        disConnect_Carcam = res.getString(R.string.DisConnect_Carcam);
        will_clear_TF = res.getString(R.string.Will_clear_TF);
        will_delete_photos = res.getString(R.string.will_delete_photos);
        will_delete_related_vedio = res.getString(R.string.will_delete_related_vedio);
        will_delete_normal_vedio = res.getString(R.string.will_delete_normal_vedio);
        go_formate_TF = res.getString(R.string.Go_formate_TF);
        deleting_photos = res.getString(R.string.Deleting_photos);
        deleting_related_vedio = res.getString(R.string.Deleting_related_vedio);
        deleting_normal_vedio = res.getString(R.string.Deleting_normal_vedio);
        formating = res.getString(R.string.Formating);
        operation_success = res.getString(R.string.operation_success);
        operation_fail = res.getString(R.string.operation_fail);
        please_pay_attention = res.getString(R.string.Please_pay_attention);

        dismissListener = new DisClickListener();

        // Registered before binding, so the replies to the requests sent in onServiceConnected can
        // reach this screen. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        TCPService = new com.lanbetro.tv.Carcam.framework.net.service.TCPService(new ITCPBindCallBack() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // request SD card space and media file info
                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO, null);
                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO, null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        });
        // Binding is asynchronous. The first commands go out only from onServiceConnected, after
        // it fires.
        GobindService();

    }

    private void GobindService() {
        Intent intent = new Intent(this, com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService.class);
        // BIND_AUTO_CREATE creates the bound service if it is not already running.
        bindService(intent, TCPService, BIND_AUTO_CREATE);
    }


    @Override
    protected void onDestroy() {
        if (TCPService != null) {
            unbindService(TCPService);
        }
        // This also drops any pending 1000 ms space re-poll, so the handler cannot send through
        // the service after it has been unbound.
        handler.removeCallbacksAndMessages(null);//清除掉全部消息
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        sAdapter = new SumAdapter(this);
        cAdapter = new CategoryAdapter(this);
        fAdapter = new FomateAdapter(this);
        Resources res = getResources();
        sAdapter.setData(res.getStringArray(R.array.TF_sum));
        cAdapter.setData(res.getStringArray(R.array.TF_category));
        fAdapter.setData(res.getStringArray(R.array.TF_formate));
        // A transparent selector hides the press highlight on all three lists.
        lv_sum.setSelector(new ColorDrawable(0));
        lv_category.setSelector(new ColorDrawable(0));
        lv_fomate.setSelector(new ColorDrawable(0));
        lv_sum.setAdapter(sAdapter);
        lv_category.setAdapter(cAdapter);
        lv_fomate.setAdapter(fAdapter);
        // Only the format and category lists react to clicks; the summary list only shows values.
        lv_fomate.setOnItemClickListener(new formate_listener());
        lv_category.setOnItemClickListener(new Category_Onitem_Listener());

    }


    /**
     * EventBus calls this on the main thread for every BusEvent, and it dispatches on the event
     * text. The format reply, file info reply and common-video delete reply use case-sensitive
     * equals, while the other keys are matched ignoring case.
     */
    public void onEventMainThread(BusEvent event) {
        Log.e(TAG, event.getText());
        if (event.getText().equals("format_sd_card_reply")) {
            // The format prompt text becomes the prefix, so the result dialog shows that text
            // followed by the success or failure text.
            processCommandReply(event.getCommandreply(), go_formate_TF);
        } else if (event.getText().equalsIgnoreCase("get_sd_info_reply")) {
            Log.e(TAG, "获取到sd卡info");
            long totalSD = event.getTotalspace();
            long freeSD = event.getFreespace();
            double totalSdGb = totalSD / 1024.0 / 1024.0 / 1024.0;
            double freeSdGb = freeSD / 1024.0 / 1024.0 / 1024.0;

            // The empty-string prefix only turns the FormetFileSize result into a String for the
            // adapter.
            sAdapter.setSum("" + FileUtils.FormetFileSize(totalSD));
            sAdapter.setFree("" + FileUtils.FormetFileSize(freeSD));
            sAdapter.notifyDataSetChanged();
            // A total of zero means the card is not ready yet. The handler asks again after 1000
            // ms, and repeats for as long as replies report zero. The first nonzero total allows
            // formatting again.
            if (totalSD == 0) {
                // card still mounting, query again later
                Log.e(TAG, "mout中，继续查询");
                handler.sendEmptyMessageDelayed(MESSAGE_GET_SD_FILE_SPACE_SITUATION, 1000);
            } else {
                AllowFormate = true;
            }

        } else if (event.getText().equals("get_file_info_reply")) {
            long commVedio = event.getCommonvideosize();
            long alermVedio = event.getAlarmvideosize();
            long alermImages = event.getAlarmjpgsize();
            double commVedioGb = (double) ((commVedio / 1024) / 1024) / 1024;
            double alarmVedioGb = (double) ((alermVedio / 1024) / 1024) / 1024;
            double alarmImagesGb = (double) ((alermImages / 1024) / 1024) / 1024;

            // Photos go to setImage, common video to setCommon and alarm video to setAlarm.
            // Category_Onitem_Listener maps click positions 0, 1 and 2 to common video, related
            // video and photos.
            cAdapter.setImage(FileUtils.FormetFileSize(alermImages));
            cAdapter.setCommon(FileUtils.FormetFileSize(commVedio));
            cAdapter.setAlarm(FileUtils.FormetFileSize(alermVedio));
            cAdapter.notifyDataSetChanged();

        } else if (event.getText().equals("delete_carcam_common_video_reply")) {
            // The three per-type delete replies only read the result code. The sizes are refreshed
            // by the delete_all_* events further down.
            int reply = event.getCommandreply();
            Log.e(TAG, "删除循环视频结果 ： " + reply);
        } else if (event.getText().equalsIgnoreCase("delete_carcam_alarm_video_reply")) {
            int reply = event.getCommandreply();

        } else if (event.getText().equalsIgnoreCase("delete_carcam_alarm_img_reply")) {
            int reply = event.getCommandreply();
        } else if (event.getText().equalsIgnoreCase("socket_connect_close")) {
            Log.e(TAG, "socket_connect_close");
            // A lost connection replaces any open dialog with a one-button notice.
            dialog = getDialog(getView(3, disConnect_Carcam));
            dialog.show();
        } else if (event.getText().equalsIgnoreCase("delete_all_alarm_img")) {
            Log.e(TAG, "删除了所有照片");
            // Closes the progress dialog opened by GoEraseImageListener. Sizes are then requested
            // again so the lists show the freed space.
            dialog.dismiss();
            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO, null);
            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO, null);
        } else if (event.getText().equalsIgnoreCase("delete_all_alarm_video")) {
            Log.e(TAG, "删除了所有关联视频");
            // Same handling as for photos: close the progress dialog and request the sizes again.
            dialog.dismiss();
            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO, null);
            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO, null);
        } else if (event.getText().equalsIgnoreCase("delete_all_common_video")) {
            Log.e(TAG, "删除了所有照片");
            // Closes the progress dialog from GoEraseCommonListener and refreshes both space and
            // category sizes.
            dialog.dismiss();
            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO, null);
            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO, null);
        }
    }

    /**
     * Rounds to two decimals by formatting with the pattern "0.00" and parsing the text back. For
     * example, 3.14159 becomes "3.14", which becomes 3.14.
     */
    private double processFloat(double index) {
        java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
        return Double.valueOf(df.format(index));

    }

    /**
     * Only codes 0 and 1 produce a dialog; any other code is ignored. Failure allows formatting
     * again right away. Success refreshes the sizes and leaves AllowFormate false until a space
     * reply reports a nonzero total.
     */
    private void processCommandReply(int commandreply, String msg) {
        switch (commandreply) {
            case 0:
                Log.e(TAG, "失败");
                AllowFormate = true;
                dialog = getDialog(getView(3, msg + operation_fail));
                dialog.show();
                break;
            case 1:
                Log.e(TAG, "成功");
                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO, null);
                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO, null);
                dialog = getDialog(getView(3, msg + operation_success));
                dialog.show();
                break;
        }
    }


    /**
     * Built during activity construction, so it runs on the main thread. It handles the delayed
     * space re-poll and turns the format send result into dialog changes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_GET_SD_FILE_SPACE_SITUATION:
                    // Any exception thrown while sending a delayed re-poll is logged here and does
                    // not leave handleMessage.
                    try {
                        TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO, null);
                        TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO, null);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    break;
                case TCPCommandConstant.CMD_FORMAT_SD_CARD:
                    // result of sending the format command
                    boolean result = (boolean) msg.obj;
                    if (result) {
                        Log.e(TAG, "格式化命令推送成功");
                        // Blocks further format sends until a failure reply or a nonzero space
                        // reply sets the flag back.
                        AllowFormate = false;
                        // Mode 1 has no buttons, and touches outside the dialog are ignored. The
                        // reply's dialog replaces this one through getDialog.
                        dialog = getDialog(getView(1, formating));
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Closes the current dialog before building the new one, so dialogs made here do not stack.
     * The caller must store the result in the field and call show itself.
     */
    private Dialog getDialog(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Dialog dialog = new Dialog(activity_TF_manager.this, R.style.TranDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    /**
     * Inflates a fresh dialog layout on each call. Modes 0, 67, 68 and 69 show two buttons and
     * give the first button the matching action. Mode 1 shows no buttons, and mode 3 shows only
     * the third button. Any other mode keeps the layout's default visibility.
     */
    private View getView(int mode, String ErrorMsg) {
        View view = View.inflate(this, R.layout.dialog_sendmessage, null);
        TextView tv_1 = (TextView) view.findViewById(R.id.dialog_login_tv_1);
        TextView tv_2 = (TextView) view.findViewById(R.id.dialog_login_tv_2);
        Button btn_1 = (Button) view.findViewById(R.id.dialog_btn_1);
        Button btn_2 = (Button) view.findViewById(R.id.dialog_btn_2);
        Button btn_3 = (Button) view.findViewById(R.id.dialog_btn_3);
        LinearLayout dialog_container = (LinearLayout) view.findViewById(R.id.ll_login_dialog_all_container);
        LinearLayout btn_container = (LinearLayout) view.findViewById(R.id.ll_login_dialog_btn_container);


        // Every button is first set to just close the dialog; the mode switch below replaces the
        // first button's listener only in the action modes.
        btn_1.setOnClickListener(dismissListener);
        btn_2.setOnClickListener(dismissListener);
        btn_3.setOnClickListener(dismissListener);

        switch (mode) {
            case dialog_ask:
                tv_1.setText(ErrorMsg);
                tv_2.setVisibility(View.VISIBLE);
                tv_2.setText(will_clear_TF);
                dialog_container.setVisibility(View.VISIBLE);
                btn_container.setVisibility(View.VISIBLE);
                btn_1.setVisibility(View.VISIBLE);
                btn_2.setVisibility(View.VISIBLE);
                btn_3.setVisibility(View.GONE);
                btn_1.setOnClickListener(new GoFormateListener());

                break;
            case inform:
                dialog_container.setVisibility(View.VISIBLE);
                tv_1.setText(ErrorMsg);
                tv_2.setVisibility(View.GONE);
                btn_1.setVisibility(View.GONE);
                btn_2.setVisibility(View.GONE);
                btn_3.setVisibility(View.GONE);
                break;
            case 3:
                dialog_container.setVisibility(View.VISIBLE);
                tv_1.setText(ErrorMsg);
                tv_2.setVisibility(View.GONE);
                btn_1.setVisibility(View.GONE);
                btn_2.setVisibility(View.GONE);
                btn_3.setVisibility(View.VISIBLE);
                break;
            case eraseImageOnly:
                tv_1.setText(ErrorMsg);
                tv_2.setVisibility(View.VISIBLE);
                tv_2.setText(will_delete_photos);
                dialog_container.setVisibility(View.VISIBLE);
                btn_container.setVisibility(View.VISIBLE);
                btn_1.setVisibility(View.VISIBLE);
                btn_2.setVisibility(View.VISIBLE);
                btn_3.setVisibility(View.GONE);
                btn_1.setOnClickListener(new GoEraseImageListener());
                break;
            case eraseVedioOnly:
                tv_1.setText(ErrorMsg);
                tv_2.setVisibility(View.VISIBLE);
                tv_2.setText(will_delete_related_vedio);
                dialog_container.setVisibility(View.VISIBLE);
                btn_container.setVisibility(View.VISIBLE);
                btn_1.setVisibility(View.VISIBLE);
                btn_2.setVisibility(View.VISIBLE);
                btn_3.setVisibility(View.GONE);
                btn_1.setOnClickListener(new GoEraseVedioListener());
                break;
            case eraseCommonOnly:
                tv_1.setText(ErrorMsg);
                tv_2.setVisibility(View.VISIBLE);
                tv_2.setText(will_delete_normal_vedio);
                dialog_container.setVisibility(View.VISIBLE);
                btn_container.setVisibility(View.VISIBLE);
                btn_1.setVisibility(View.VISIBLE);
                btn_2.setVisibility(View.VISIBLE);
                btn_3.setVisibility(View.GONE);
                btn_1.setOnClickListener(new GoEraseCommonListener());
                break;
        }


        return view;
    }

    /**
     * The plain close action shared by every dialog button that has no other listener.
     */
    class DisClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    class GoFormateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // If getmTCPCommService() returns null, the click does nothing and the confirmation
            // dialog stays open.
            if (TCPService.getmTCPCommService() != null) {
                if (AllowFormate) {
                    // The send result is posted to handler with what set to CMD_FORMAT_SD_CARD, so
                    // the dialog changes happen in handleMessage on the main thread.
                    TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_FORMAT_SD_CARD, new CommMsgCallBack() {
                        @Override
                        public void onCommMsgSendResult(boolean result) {
                            Message message = new Message();
                            message.what = TCPCommandConstant.CMD_FORMAT_SD_CARD;
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    });
                } else {
                    // Shown while AllowFormate is false, meaning a format is in progress or the
                    // card has not yet reported a nonzero total.
                    Toast.makeText(activity_TF_manager.this, getString(R.string.tf_mounting), Toast.LENGTH_SHORT).show();
                }

            }


        }
    }

    class GoEraseImageListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (TCPService.getmTCPCommService() != null) {
                // The progress dialog replaces the confirmation. The delete_all_alarm_img event
                // later closes it and refreshes the sizes.
                dialog = getDialog(getView(1, deleting_photos));
                dialog.show();
                TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_DELETE_ALL_ALARM_IMG_FILE, null);
            }

        }

    }

    class GoEraseVedioListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (TCPService.getmTCPCommService() != null) {
                // Replaced when the delete_all_alarm_video event arrives.
                dialog = getDialog(getView(1, deleting_related_vedio));
                dialog.show();
                TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_DELETE_ALL_ALARM_VIDEO_FILE, null);
            }

        }


    }


    class GoEraseCommonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (TCPService.getmTCPCommService() != null) {
                // Replaced when the delete_all_common_video event arrives.
                dialog = getDialog(getView(1, deleting_normal_vedio));
                dialog.show();
                TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_DELETE_ALL_COMMON_VIDEO_FILE, null);
            }

        }

    }


    /**
     * Position 0 erases common video, 1 related video and 2 photos; any other position does
     * nothing.
     */
    class Category_Onitem_Listener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If the global connection flag is off, this shows the disconnected notice and sends
            // nothing.
            if (!Constant.CarRecordContant.bConnected) {
                dialog = getDialog(getView(3, disConnect_Carcam));
                dialog.show();
            } else {
                // hv is a firmware string read from preferences that this file never writes. When
                // it is missing, "UnKnow" is used.
                SharedPreferences sp = getSharedPreferences("zzService", Context.MODE_PRIVATE);
                String hv = sp.getString("hv", "UnKnow");
                if (ifVersionLower0018(hv)) {
                    Toast.makeText(activity_TF_manager.this, "您固件版本过低", Toast.LENGTH_SHORT).show();
                } else {
                    switch (position) {
                        case 0:
                            dialog = getDialog(getView(eraseCommonOnly, please_pay_attention));
                            dialog.show();
                            break;
                        case 1:
                            dialog = getDialog(getView(eraseVedioOnly, please_pay_attention));
                            dialog.show();
                            break;
                        case 2:
                            dialog = getDialog(getView(eraseImageOnly, please_pay_attention));
                            dialog.show();
                            break;
                    }
                }

            }
        }
    }

    class formate_listener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!Constant.CarRecordContant.bConnected) {
                dialog = getDialog(getView(3, disConnect_Carcam));
                dialog.show();
            } else {
                SharedPreferences sp = getSharedPreferences("zzService", Context.MODE_PRIVATE);
                String hv = sp.getString("hv", "UnKnow");
                Log.e(TAG, ifVersionLower0018(hv) + "");
                if (ifVersionLower0018(hv)) {
                    Toast.makeText(activity_TF_manager.this, "您固件版本过低", Toast.LENGTH_SHORT).show();
                } else {
                    dialog = getDialog(getView(dialog_ask, go_formate_TF));
                    dialog.show();
                }

            }

        }
    }

    /**
     * Looks only at characters 2 and 3. It returns true when character 2 is below '1', or is '1'
     * with character 3 below '8'. For example, "0017" has '1','7' and gives true; "0018" has
     * '1','8' and gives false; the default "UnKnow" has 'K', which is above '1', so it gives
     * false. hv is expected to have at least three characters, or four when character 2 is '1'.
     */
    private boolean ifVersionLower0018(String hv) {
        Log.e(TAG, hv);
        char[] hvs = hv.toCharArray();
        if (hvs[2] < '1' ||
                (hvs[2] == '1' && hvs[3] < '8')) {
            return true;
        } else {
            return false;
        }
    }


}
