/*
 * Shows a list of voice-prompt switches and flips each one by sending a config command through a
 * bound TCP command service. At start it reads a system INI file to decide whether parking and
 * voice-photo rows join the base labels, then hands the labels and one click listener per switch
 * to VoiceAdapter. A click reads the switch's stored "0" or "1" from PreferencesUtil and sends the
 * opposite value. Once the send reports success, it posts a Message to handler, which redraws the
 * switch image and saves the new state on the main thread. The device's later reply arrives as a
 * BusEvent through EventBus and only produces a toast or an error dialog.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.setting.adapter.VoiceAdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;

/**
 * Two paths meet in the shared fields. Clicks go out through TCPService and come back through
 * handler, and replies come in through onEventMainThread. Both paths touch dialog, and only
 * handler writes the stored switch states.
 */
public class activity_machine_voice_setting extends BaseActivity {
    /**
     * The list showing one row per label from getItemsArray; initData sets its adapter, so it must
     * be bound to the layout by then.
     */
    @BindView(id = R.id.lv_voice)
    private ListView lv_voice;
    private final String TAG = "activity_machine_voice_setting";
    /**
     * The field has the same name as its type, so every TCPService.getmTCPCommService() call in
     * this class resolves to this instance, because a variable name takes precedence over a type
     * name there. It is the ServiceConnection given to bindService and unbindService.
     */
    private TCPService TCPService;
    private VoiceAdapter adapter;
    /**
     * The one dialog this screen shows. processCommandReply dismisses any showing dialog before it
     * creates a new one, so error dialogs do not stack. DisListener and the killDialog message
     * also close it.
     */
    private Dialog dialog;
    /**
     * Text for the ErrorDialog shown on reply code 2. It is loaded in initData, so replies must
     * not be processed before initData has run.
     */
    private String set_nothisfunc;
    @BindView(id = R.id.titleTv)
    private TextView title;
    /**
     * Holds each switch's last state as "0" or "1" under the keys voice_gps, voice_a_snapshot,
     * voice_g_snapshot, voice_m_snapshot, voice_parking and voice_voicewakeup_snapshot. Listeners
     * read it to pick the value to send, and handler writes it after a successful send.
     */
    private PreferencesUtil preferencesUtil;
    /**
     * Four listeners are kept in fields; the parking and voice-photo listeners are created as
     * locals in initData and passed straight to the adapter.
     */
    private voice_a_snapshot_Listener voice_a_snapshot_listener;
    private voice_g_snapshot_Listener  voice_g_snapshot_listener;
    private  voice_gps_Listener  voice_gps_listener;
    private voice_m_snapshot_Listener voice_m_snapshot_listener;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_machine_voice_setting);
    }

    /**
     * greenrobot EventBus calls this for each posted BusEvent on the main thread, as its
     * onEventMainThread naming tells it. The event text is matched without regard to case, and the
     * reply code goes to processCommandReply with a Chinese label for the setting. Texts matching
     * none of the eight branches are ignored.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("setfunc_voice_powerup_reply")) {
            processCommandReply(event.getCommandreply(), "启动音量");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_powerdown_reply")) {
            processCommandReply(event.getCommandreply(), "关机音量");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_gps_reply")) {
            processCommandReply(event.getCommandreply(), "gps音量");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_a_snapshot_reply")) {
            processCommandReply(event.getCommandreply(), "碰撞音量");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_g_snapshot_reply")) {
            processCommandReply(event.getCommandreply(), "手势拍照");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_m_snapshot_reply")) {
            processCommandReply(event.getCommandreply(), "手机拍照");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_parking_reply")) {
            processCommandReply(event.getCommandreply(), "停车模式");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_voicewakeup_snapshot_reply")) {
            processCommandReply(event.getCommandreply(), "语音拍照");
        }
    }

    /**
     * Turns a device reply code into feedback. Any showing dialog is dismissed first; then 0 gives
     * a failure toast, 1 a success toast, and 2 an ErrorDialog kept in dialog. Any other code only
     * dismisses. The switch image and stored state were already changed by handler after the send,
     * so a failure code leaves them as they are.
     */
    private void processCommandReply(int mode, String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        switch (mode) {
            case 0:
                Toast.makeText(activity_machine_voice_setting.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(activity_machine_voice_setting.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // Stored in the shared field so the next reply, DisListener or the killDialog
                // message can close it.
                dialog = new ErrorDialog(activity_machine_voice_setting.this, set_nothisfunc);
                dialog.show();
                break;

        }
    }


    @Override
    public void initData() {
        super.initData();
        Resources res = getResources();
        title.setText(getString(R.string.Voice_prompt));
        // Read once here and reused by every mode 2 reply.
        set_nothisfunc = res.getString(R.string.set_nothisfunc);

        // The connection object must exist before bindService below, and every listener and
        // onDestroy go through this field.
        TCPService = new TCPService();
        // bindService returns before the connection is made, so each listener checks
        // getmTCPCommService for null on every click and sends nothing while it is null.
        goBind();
        // Registration comes before any command can be sent, so no reply can arrive unheard.
        // onDestroy unregisters it again.
        EventBus.getDefault().register(this);

        // Each listener is tied to one preference key and one command code, and all six are handed
        // to the adapter below.
        voice_gps_listener=new voice_gps_Listener();
        voice_a_snapshot_listener=new voice_a_snapshot_Listener();
        voice_g_snapshot_listener=new voice_g_snapshot_Listener();
        voice_m_snapshot_listener=new voice_m_snapshot_Listener();
        voice_parking_Listener voice_parking_listener=new voice_parking_Listener();

        voice_voice_tkphotos_Listener voice_voice_tkphotos_listener=new voice_voice_tkphotos_Listener();
        // Created before the adapter is set, so it exists by the time any row can be clicked.
        preferencesUtil=new PreferencesUtil(this);

        // The label count depends on the INI file. For example, a base list of four with both
        // optional keys present gives six labels.
        String[]items= getItemsArray();
        // getItemsArray returns the base array on every path that adds nothing, so items is not
        // null here.
        Log.e("activity_machine_voice_setting", "itemes 个数 ：" + (items == null ? "Null" : items.length));
        adapter=new VoiceAdapter(this, items);
        adapter.setVoice_a_snapshot_listener(voice_a_snapshot_listener);
        adapter.setVoice_g_snapshot_listener(voice_g_snapshot_listener);
        adapter.setVoice_gps_listener(voice_gps_listener);
        adapter.setVoice_m_snapshot_listener(voice_m_snapshot_listener);
        adapter.setVoice_parking_Listener(voice_parking_listener);

        adapter.setVoice_voice_tkphotos_Listener(voice_voice_tkphotos_listener);

        lv_voice.setAdapter(adapter);

    }
    /**
     * Builds the row labels from the voick_tip array plus up to two extras. It opens the INI file
     * at Constant.SDPath.PATH_SYSTEM_INI with ini4j and looks up every name from
     * machine_ini_fields in section funcset. A flag is set when voice_parking or
     * voice_voicewakeup_snapshot has a value there. Both flags append the parking and voice-photo
     * labels, and one flag appends just its label. If neither flag is set, or the file cannot be
     * read or parsed, the base array itself is returned.
     */
    private String[] getItemsArray() {
        String filePath = Constant.SDPath.PATH_SYSTEM_INI;
        File file = new File(filePath);
        String[] ItemsArray ;
        // The base labels, returned as the same array object whenever no optional row is added.
        String[]initArray=getResources().getStringArray(R.array.voick_tip);
        try {
            // The Wini constructor loads and parses the file at once, so a missing or unreadable
            // file raises IOException here and ends in the fallback after the catch blocks.
            Wini ini = new Wini(file);

            String machine_infos[] = getResources().getStringArray(R.array.machine_ini_fields);
            boolean hasParking = false;
            boolean voickTakingPhoto = false;
            // Only names listed in machine_ini_fields are looked up. If voice_parking or
            // voice_voicewakeup_snapshot is not in that array, its flag stays false whatever the
            // file holds. A name listed twice keeps the result of its last lookup. ini.get yields
            // null when the key is absent.
            for (int i=0; i < machine_infos.length;i++) {
                String value = ini.get("funcset", machine_infos[i]);
                if(machine_infos[i].equalsIgnoreCase("voice_parking") ) {
                    if (value != null) {
                        hasParking = true;
                    } else {
                        hasParking = false;
                    }
                    // Logs each time the key is checked, found or not.
                    Log.e("activity_machine_voice_setting", "voice_parking is true");
                }
                if(machine_infos[i].equalsIgnoreCase("voice_voicewakeup_snapshot") ) {
                    if (value != null) {
                        voickTakingPhoto = true;
                    } else {
                        voickTakingPhoto = false;
                    }
                    Log.e("activity_machine_voice_setting", "voice_voicewakeup_snapshot is true");
                }
            }
            if (hasParking == true && voickTakingPhoto == true) {
                // Indexes 4 and 5 are fixed, so they fall right after the copied labels only when
                // voick_tip holds exactly four entries. For example, four base labels fill slots 0
                // to 3, then parking goes in slot 4 and voice photo in slot 5.
                ItemsArray=new String[initArray.length+2];
                for (int i=0;i<initArray.length;i++) {
                    ItemsArray[i]=initArray[i];
                }
                //4 停车模式
                //5 语音拍照
                ItemsArray[4]=getString(R.string.parking);
                ItemsArray[5]=getString(R.string.voicetkphoto);

                return ItemsArray;
            } else {
                // Only one flag can be true here, since the case with both returned above.
                if( hasParking == true) {
                    ItemsArray = new String[initArray.length + 1];
                    for (int i = 0; i < initArray.length; i++) {
                        ItemsArray[i] = initArray[i];
                    }
                    // Parking alone takes slot 4.
                    ItemsArray[4] = getString(R.string.parking);
                    return ItemsArray;
                }

                // Voice photo alone also takes slot 4, so that position shows parking or voice
                // photo depending on the file.
                if( voickTakingPhoto == true ) {
                    ItemsArray = new String[initArray.length + 1];
                    for (int i = 0; i < initArray.length; i++) {
                        ItemsArray[i] = initArray[i];
                    }
                    ItemsArray[4] = getString(R.string.voicetkphoto);
                    return ItemsArray;
                }

                // Reached when neither key was found; control leaves the try and returns the base
                // array below.
                Log.e("activity_machine_voice_setting", "没有返回？");
            }
        } catch (InvalidFileFormatException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        ItemsArray=initArray;
        return  ItemsArray;

    }


    /**
     * BIND_AUTO_CREATE creates the service if needed and keeps it for as long as the binding
     * lasts; unbindService in onDestroy releases it.
     */
    private void goBind() {
        Intent svc = new Intent(activity_machine_voice_setting.this, TCPCommService.class);
        bindService(svc, TCPService, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The field is set in initData, so the check covers a destroy that happens before initData
        // has run.
        if (TCPService != null)
            unbindService(TCPService);
        // Removes queued switch updates and dialog messages so none of them run against this
        // activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in initData, so no further replies reach this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Closes the shared dialog when clicked. It only dismisses and leaves the field set, unlike
     * the killDialog case, which also clears it.
     */
    class DisListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(dialog!=null){
                dialog.dismiss();
            }

        }
    }

    /**
     * Toggles the voice_gps switch. Nothing is sent when getmTCPCommService returns null or no
     * state is stored under voice_gps. A stored "1", in any case, sends 0, and any other value
     * sends 1. For example, a stored "0" sends 1, and on success handler shows switch_on and
     * stores "1".
     */
    public class voice_gps_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.e("activity_machine_voice_setting", "gps_click");
            if(TCPService.getmTCPCommService()!=null) {
                String power_up=preferencesUtil.getString("voice_gps",null);
                if (power_up != null) {
                    if (power_up.equalsIgnoreCase("1")) {
                        // The callback only reports whether the send went out. On false nothing
                        // changes. On true, the command code, the new value and the clicked view
                        // travel in the Message so handler can update the right row.
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_GPS,0, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_GPS;
                                    message.arg1 = 0;
                                    // The clicked view is the switch image that handler casts to
                                    // ImageView and redraws.
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_GPS,1, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_GPS;
                                    message.arg1 = 1;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Same toggle for the voice_a_snapshot key and CMD_SETFUNC_VOICE_A_SNAPSHOT. The stored state
     * flips only after the send succeeds, and handler does the flip.
     */
    public class voice_a_snapshot_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.e("activity_machine_voice_setting", "警报_click");
            if(TCPService.getmTCPCommService()!=null) {
                String power_up=preferencesUtil.getString("voice_a_snapshot",null);
                if (power_up != null) {
                    if (power_up.equalsIgnoreCase("1")) {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_A_SNAPSHOT,0, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_A_SNAPSHOT;
                                    message.arg1 = 0;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_A_SNAPSHOT,1, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_A_SNAPSHOT;
                                    message.arg1 = 1;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Same toggle for the voice_g_snapshot key and CMD_SETFUNC_VOICE_G_SNAPSHOT.
     */
    public class voice_g_snapshot_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.e("activity_machine_voice_setting", "手势拍照_click");
            if(TCPService.getmTCPCommService()!=null) {
                String power_up=preferencesUtil.getString("voice_g_snapshot",null);
                if (power_up != null) {
                    if (power_up.equalsIgnoreCase("1")) {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_G_SNAPSHOT,0, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_G_SNAPSHOT;
                                    message.arg1 = 0;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_G_SNAPSHOT,1, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_G_SNAPSHOT;
                                    message.arg1 = 1;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Same toggle for the voice_m_snapshot key and CMD_SETFUNC_VOICE_M_SNAPSHOT.
     */
    public class voice_m_snapshot_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.e("activity_machine_voice_setting", "手机拍照_click");
            if(TCPService.getmTCPCommService()!=null) {
                String power_up=preferencesUtil.getString("voice_m_snapshot",null);
                if (power_up != null) {
                    if (power_up.equalsIgnoreCase("1")) {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_M_SNAPSHOT,0, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_M_SNAPSHOT;
                                    message.arg1 = 0;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_M_SNAPSHOT,1, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_M_SNAPSHOT;
                                    message.arg1 = 1;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * Same toggle for the voice_parking key and CMD_SETFUNC_VOICE_PARKING. It is only attached
     * when getItemsArray found voice_parking in the INI file.
     */
    public class voice_parking_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(TCPService.getmTCPCommService()!=null) {
                String power_up=preferencesUtil.getString("voice_parking",null);
                if (power_up != null) {
                    if (power_up.equalsIgnoreCase("1")) {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_PARKING,0, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_PARKING;
                                    message.arg1 = 0;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_PARKING,1, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_PARKING;
                                    message.arg1 = 1;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * Same toggle for the voice_voicewakeup_snapshot key and
     * CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT; its preference key matches the INI field name.
     */
    public class voice_voice_tkphotos_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(TCPService.getmTCPCommService()!=null) {
                String power_up=preferencesUtil.getString("voice_voicewakeup_snapshot",null);
                if (power_up != null) {
                    if (power_up.equalsIgnoreCase("1")) {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT,0, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT;
                                    message.arg1 = 0;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT,1, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT;
                                    message.arg1 = 1;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Message code for closing and clearing the shared dialog. Being a constant used as a case
     * label, it must differ from every command code in the switch below, or the duplicate label
     * will not compile.
     */
    private final int killDialog = 9876;
    // what: config code sent to the carcam, arg1: new switch state, obj: the switch view
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each command case casts obj to ImageView and shows switch_off for arg1 0 or
            // switch_on for arg1 1, then stores the matching "0" or "1". Any other arg1 changes
            // nothing.
            switch (msg.what) {
                // The literal code 28695 gets the same handling as the a_snapshot case and writes
                // the voice_a_snapshot key.
                case 28695:
                    View a_sv=(View)msg.obj ;
                    if(msg.arg1==0){
                        ((ImageView)a_sv).setImageDrawable(getResources().getDrawable( R.drawable.switch_off));
                        preferencesUtil.setString("voice_a_snapshot","0");
                    }else if(msg.arg1==1){
                        ((ImageView)a_sv).setImageDrawable(getResources().getDrawable( R.drawable.switch_on));
                        preferencesUtil.setString("voice_a_snapshot","1");
                    }
                    break;
                case TCPCommandConstant.CMD_SETFUNC_VOICE_A_SNAPSHOT:
                    View av=(View)msg.obj ;
                    if(msg.arg1==0){
                        ((ImageView)av).setImageDrawable(getResources().getDrawable( R.drawable.switch_off));
                        preferencesUtil.setString("voice_a_snapshot","0");
                    }else if(msg.arg1==1){
                        ((ImageView)av).setImageDrawable(getResources().getDrawable( R.drawable.switch_on));
                        preferencesUtil.setString("voice_a_snapshot","1");
                    }
                    break;
                case TCPCommandConstant.CMD_SETFUNC_VOICE_M_SNAPSHOT:
                    View M_pzsv=(View)msg.obj ;
                    if(msg.arg1==0){
                        ((ImageView)M_pzsv).setImageDrawable(getResources().getDrawable( R.drawable.switch_off));
                        preferencesUtil.setString("voice_m_snapshot","0");
                    }else if(msg.arg1==1){
                        ((ImageView)M_pzsv).setImageDrawable(getResources().getDrawable( R.drawable.switch_on));
                        preferencesUtil.setString("voice_m_snapshot","1");
                    }

                    break;

                case TCPCommandConstant.CMD_SETFUNC_VOICE_G_SNAPSHOT:
                    View G_pzsv=(View)msg.obj ;
                    if(msg.arg1==0){
                        ((ImageView)G_pzsv).setImageDrawable(getResources().getDrawable( R.drawable.switch_off));
                        preferencesUtil.setString("voice_g_snapshot","0");
                    }else if(msg.arg1==1){
                        ((ImageView)G_pzsv).setImageDrawable(getResources().getDrawable( R.drawable.switch_on));
                        preferencesUtil.setString("voice_g_snapshot","1");
                    }

                    break;
                // Handles the reply to the voice_gps listener and writes the voice_gps key.
                case TCPCommandConstant.CMD_SETFUNC_VOICE_GPS:
                    View Gps_sv=(View)msg.obj ;
                    if(msg.arg1==0){
                        ((ImageView)Gps_sv).setImageDrawable(getResources().getDrawable( R.drawable.switch_off));
                        preferencesUtil.setString("voice_gps","0");
                    }else if(msg.arg1==1){
                        ((ImageView)Gps_sv).setImageDrawable(getResources().getDrawable( R.drawable.switch_on));
                        preferencesUtil.setString("voice_gps","1");
                    }

                    break;
                case TCPCommandConstant.CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT:
                    View vw_sv=(View)msg.obj ;
                    if(msg.arg1==0){
                        ((ImageView)vw_sv).setImageDrawable(getResources().getDrawable( R.drawable.switch_off));
                        preferencesUtil.setString("voice_voicewakeup_snapshot","0");
                    }else if(msg.arg1==1){
                        ((ImageView)vw_sv).setImageDrawable(getResources().getDrawable( R.drawable.switch_on));
                        preferencesUtil.setString("voice_voicewakeup_snapshot","1");
                    }

                    break;
                // Handles the parking listener's message and writes the voice_parking key.
                case TCPCommandConstant.CMD_SETFUNC_VOICE_PARKING:
                    View par_sv=(View)msg.obj ;
                    if(msg.arg1==0){
                        ((ImageView)par_sv).setImageDrawable(getResources().getDrawable( R.drawable.switch_off));
                        preferencesUtil.setString("voice_parking","0");
                    }else if(msg.arg1==1){
                        ((ImageView)par_sv).setImageDrawable(getResources().getDrawable( R.drawable.switch_on));
                        preferencesUtil.setString("voice_parking","1");
                    }

                    break;
                // Dismisses the dialog if it is showing and logs any exception from dismiss. The
                // finally block always clears the field, so the next processCommandReply starts
                // with no dialog.
                case killDialog:
                    try {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } catch (Exception e1) {
                        Log.e(TAG, e1.toString());
                    } finally {
                        dialog = null;
                    }
                    break;
            }
        }
    };

}
