/*
 * Shows the settings screen for one device, identified by the "sn" intent extra: a grid of the
 * people linked to it, a new-message notification toggle, two other toggles, and an unbind button.
 * The grid's list is rebuilt from the device-list JSON cached in preferences under
 * "currentDeviceJson". Only entries whose hwsn equals sn are kept, and an "add" tile is appended.
 * Network callbacks for unbind, add and delete report back by sending numbered messages to the
 * handler. The handler shows toasts, and on a successful add it refreshes the cache and rebuilds
 * the grid. Toggle states are stored per user under keys made by prefixing the user id.
 */
package com.lanbetro.tv.Carcam.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zxing.camera.MipcaActivityCapture;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.websocket.AppPrefs;
import com.lanbetro.tv.Carcam.framework.net.websocket.GetMsgService;
import com.lanbetro.tv.Carcam.ui.device.adapter.PersonAdapter;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice;
import com.lanbetro.tv.Carcam.ui.device.entity.Person;
import com.lanbetro.tv.Carcam.ui.tab.view.GridViewEx;
import com.lanbetro.tv.Carcam.ui.traffic.entity.ResultOk;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备设置页
 */
public class activity_setting extends BaseActivity {
	@BindView(id = R.id.titleTv)
	TextView title;
	@BindView(id = R.id.aswitch)
	CheckBox aSwitch;
	@BindView(id = R.id.gswitch)
	CheckBox gSwitch;
	@BindView(id = R.id.pswitch)
	CheckBox pSwitch;

	@BindView(id = R.id.gridview)
	GridViewEx gridViewEx;

	@BindView(id = R.id.unbind)
	Button unbindBtn;

	private List<Person> persons;

	private PreferencesUtil preferencesUtil;

	private PersonAdapter adapter;

	private String userid = null;

	private String sn;

	@BindView(id = R.id.longclicktipTv)
	private TextView tiptv;

	private String owner;

	@BindView(id = R.id.l5)
	private LinearLayout ownerLayoutFirst;

	@BindView(id = R.id.l6)
	private LinearLayout ownerLayoutSecond;

	/**
	 * The handler maps callback outcomes to UI work: 0 unbind ok, 1 unbind refused with a server
	 * message, 2 unbind failed or unparsable, 3 person added, 4 add failed, 5 delete failed, 6
	 * delete ok.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Log.d("devset", "已解除绑定");
					Toast.makeText(activity_setting.this, R.string.unbinded, Toast.LENGTH_SHORT).show();
					//发送通知，数据需要刷新
					EventBus.getDefault().post(new BusEvent("unbing_online_device"));
					// Subscribers get both a refresh notice and the unbound device's sn. The
					// screen then closes because the device no longer belongs to this user.
					EventBus.getDefault().post(new MyDevice.MyCamera(sn));

					finish();
					break;
				case 1:
					Log.d("devset", "解除失败");
					//都需要从bundle 取值
					Bundle bundle = msg.getData();
					String message = "";
					// If the bundle is null, the toast is empty. If "msg" is absent or was stored
					// as null (a null resultOk.msg), getString returns the unbind-failed default
					// text.
					if (bundle != null)
						message = bundle.getString("msg",getResources().getString(R.string.unbinded_fail));
					Toast.makeText(activity_setting.this, message, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(activity_setting.this, R.string.unbinded_fail_tips, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(activity_setting.this, R.string.add_persion_ok, Toast.LENGTH_SHORT).show();
					//请求设备列表
					ApiUtils.getbindMachineList(preferencesUtil.getString("token", null), new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> stringResponseInfo) {
							if (stringResponseInfo != null && stringResponseInfo.result != null) {
								String json = stringResponseInfo.result;
								preferencesUtil.setString("currentDeviceJson", json);
								Log.d("devset", "请求设备列表返回结果" + json);
								setData();
							}
						}

						@Override
						public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
							// On failure nothing is rebuilt, so the grid keeps its previous
							// contents.
							Log.d("devset", "在线设备请求失败：");
						}
					});

					break;
				case 4:
					Toast.makeText(activity_setting.this, R.string.add_persion_fail, Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(activity_setting.this, R.string.del_persion_fail, Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(activity_setting.this, R.string.del_persion_success, Toast.LENGTH_SHORT).show();
					break;

			}
		}
	};

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_monitor_setting);
	}

	@Override
	public void initData() {
		super.initData();
		title.setText(getString(R.string.person_setting));


		// The list must exist before the adapter is built on it. setData later fills this same
		// list and passes it to the adapter again.
		persons = new ArrayList<>();
		//设置adapter


		adapter = new PersonAdapter(activity_setting.this, persons);
		gridViewEx.setAdapter(adapter);

		unbindBtn.setOnClickListener(this);
		// Set up before setData and any handler or listener use, all of which read preferences
		// through this field.
		preferencesUtil = new PreferencesUtil(activity_setting.this);
		userid = preferencesUtil.getString("userid", null);
		// Keys are the user id joined to the switch name, for example "42aswitch". If userid is
		// null, Java string concatenation makes the key "nullaswitch". Notifications default to on
		// (1) and the other two to off (0).
		int a_switch = preferencesUtil.getInt(userid + "aswitch", 1);//新消息提醒
		int p_switch = preferencesUtil.getInt(userid + "pswitch", 0);//小视频
		int g_switch = preferencesUtil.getInt(userid + "gswitch", 0);//猫眼,此功能已废弃


		sn = getIntent().getStringExtra("sn");
		owner = getIntent().getStringExtra("owner");
		// Only an owner value of exactly "1" shows the two member-management layouts and the
		// long-press tip. A missing extra hides them.
		if ("1".equals(owner)) {
			ownerLayoutFirst.setVisibility(View.VISIBLE);
			ownerLayoutSecond.setVisibility(View.VISIBLE);
			tiptv.setVisibility(View.VISIBLE);
		} else {
			ownerLayoutFirst.setVisibility(View.GONE);
			ownerLayoutSecond.setVisibility(View.GONE);
			tiptv.setVisibility(View.GONE);
		}

		if (a_switch == 1) {
			aSwitch.setChecked(true);
		} else {
			aSwitch.setChecked(false);
		}
		if (g_switch == 1) {
			gSwitch.setChecked(true);
		} else {
			gSwitch.setChecked(false);
		}
		if (p_switch == 1) {
			pSwitch.setChecked(true);
		} else {
			pSwitch.setChecked(false);
		}

		// Clicks go to onClick, which decides the new state from the stored preference rather than
		// from the checkbox.
		aSwitch.setOnClickListener(this);
		gSwitch.setOnClickListener(this);
		pSwitch.setOnClickListener(this);


		// This runs after sn is read, because setData filters family entries by it.
		setData();


		gridViewEx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Person p = persons.get(position);
				// Type 1 marks the add tile that setData appends. Request code 100 is the one
				// onActivityResult checks for scan results.
				if (p.type == 1) {
					//打开二维码扫描界面
					Intent intent = new Intent(activity_setting.this, MipcaActivityCapture.class);
					startActivityForResult(intent, 100);

				}
			}
		});


		gridViewEx.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Returning true consumes the long press on the add tile, so no delete dialog is
				// shown for it.
				if (persons.get(position).type == 1)
					return true;
				// The position is copied into a final local so the dialog and network callbacks
				// can use it later.
				final int pos = position;
				final ErrorDialog errorDialog = new ErrorDialog(activity_setting.this, getString(R.string.del_monitor_user)+"?", 1);
				errorDialog.show();

				errorDialog.getBtn_1().setText(activity_setting.this.getString(R.string.cancel));
				errorDialog.getBtn_2().setText(activity_setting.this.getString(R.string.certain));
				errorDialog.getBtn_2().setTextColor(getResources().getColor(R.color.frameActivityBlack));

				errorDialog.setBtn1Listener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						errorDialog.dismiss();
					}
				});
				errorDialog.setBtn2Listener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Person p = persons.get(pos);
						String token = preferencesUtil.getString("token", null);
						ApiUtils.delPersion(token, sn, p.id, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> stringResponseInfo) {
								if (stringResponseInfo != null && stringResponseInfo.result != null) {
									String result = stringResponseInfo.result;

									ResultOk resultOk;

									try {
										resultOk = JSON.parseObject(result, ResultOk.class);

									} catch (com.alibaba.fastjson.JSONException e) {
										handler.sendEmptyMessage(5);
										return;
									}

									// Only ok == 1 counts as deleted. The entry is then removed
									// locally and the list is not fetched again from the server.
									if (resultOk != null && resultOk.ok == 1) {
										//删除成功，需要刷新列表
										persons.remove(pos);
										adapter.notifyDataSetChanged();
										handler.sendEmptyMessage(6);
									} else
										handler.sendEmptyMessage(5);
								} else
									handler.sendEmptyMessage(5);
							}

							@Override
							public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {

								handler.sendEmptyMessage(5);
							}
						});
					}
				});
				return false;
			}
		});
	}

	private void setData() {
		// The result must be non-null and have at least one family entry before the list is
		// cleared and refilled from it.
		String json = preferencesUtil.getString("currentDeviceJson", null);
		Log.d("devset", "请求设备列表返回结果" + json);
		MyDevice result = JSON.parseObject(json, MyDevice.class);
		if (result != null && result.family != null && result.family.size() > 0) {
			// Clearing first keeps repeated calls from duplicating entries. For example, if the
			// cache holds three family entries and two have hwsn equal to sn, the grid shows those
			// two plus the add tile.
			if (persons != null && persons.size() > 0)
				persons.clear();
			for (Person person : result.family) {
				if (sn.equals(person.hwsn)) {
					persons.add(person);
				}
			}

		}
		//最后加一个“添加”按钮
		
		Person addPerson = new Person();
		// The add tile is always appended last, and the click handlers recognise it by type 1
		// rather than by position.
		addPerson.type = 1;
		addPerson.name = getResources().getString(R.string.add);
		persons.add(addPerson);
		adapter.setPersons(persons);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.gswitch:
				// This feature is not available: the box is forced back to unchecked and nothing
				// is stored.
				gSwitch.setChecked(false);
				Toast.makeText(activity_setting.this, R.string.set_nothisfunc, Toast.LENGTH_SHORT).show();
				break;
			case R.id.aswitch:
				// The state flips from the stored value: 1 writes 0 and unchecks, anything else
				// writes 1 and checks. Both PreferencesUtil and AppPrefs receive the same key and
				// value. Turning the switch on also starts GetMsgService.
				if (preferencesUtil.getInt(userid + "aswitch", 1) == 1) {
					preferencesUtil.setInt(userid + "aswitch", 0);
					AppPrefs.putSharedInt(activity_setting.this, (userid + "aswitch"), 0);
					aSwitch.setChecked(false);

				} else {
					preferencesUtil.setInt(userid + "aswitch", 1);
					AppPrefs.putSharedInt(activity_setting.this, (userid + "aswitch"), 1);
					aSwitch.setChecked(true);
					Intent intent = new Intent(activity_setting.this, GetMsgService.class);
					activity_setting.this.startService(intent);
				}
				Toast.makeText(activity_setting.this, R.string.set_success, Toast.LENGTH_SHORT).show();
				break;
			case R.id.pswitch:
				// Handled like gswitch: it is reset to unchecked, a "not available" toast is
				// shown, and nothing is stored.
				pSwitch.setChecked(false);
				Toast.makeText(activity_setting.this, R.string.set_nothisfunc, Toast.LENGTH_SHORT).show();
				break;
			case R.id.unbind://解除绑定
				final PreferencesUtil preferencesUtil = new PreferencesUtil(activity_setting.this);
				// The token comes from getToken here, while the other requests in this class read
				// the "token" key directly.
				String token = preferencesUtil.getToken();

				ApiUtils.unBindMachine(token, sn, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> stringResponseInfo) {
							Log.d("devset", stringResponseInfo.result);

							ResultOk resultOk = null;
							try {
								resultOk = JSON.parseObject(stringResponseInfo.result, ResultOk.class);
							} catch (JSONException e) {
								handler.sendEmptyMessage(2);
								return;
							}


							// Outcomes: ok == 1 sends 0; any other parsed ok sends 1 with the
							// server's msg; a parse error or null result sends 2.
							if (resultOk != null) {
								if (resultOk.ok == 1) {
									//删除成功，
									handler.sendEmptyMessage(0);
								} else {
									//都需要从bundle 取值
									Message message = new Message();
									message.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("msg", resultOk.msg);
									message.setData(bundle);
									handler.sendMessage(message);

								}
							} else {
								//失败
								handler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							Log.d("devset", "解除绑定失败");
							handler.sendEmptyMessage(2);
						}
					});

				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//扫码结果
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {

			String barcode = data.getStringExtra("zcode");
			if (!StringUtil.isEmpty(barcode)) {
				Log.d("devset", "扫码结果：" + barcode);
				//设备添加亲友
				String token = preferencesUtil.getString("token", null);
				String[] splitStrings = barcode.split(",");
				// The whole scanned string is sent, and the split result is not used. Only a response
				// with ok == 1 counts as success; anything else sends 4.
				ApiUtils.addPersion(token, sn, barcode, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						Log.d("devset", "设备添加亲友成功" + stringResponseInfo.result);
						ResultOk resultOk = null;
						try {
							resultOk = JSON.parseObject(stringResponseInfo.result, ResultOk.class);
						} catch (JSONException e) {
							// A parse error falls through as null, so it is reported with message
							// 4, the same as a non-success reply.
							resultOk = null;
						}
						if (resultOk != null && resultOk.ok == 1)
							handler.sendEmptyMessage(3);
						else
							handler.sendEmptyMessage(4);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Log.d("devset", "设备添加亲友失败");
						// A network failure during add is reported with message 4, the same as a
						// refused add.
						handler.sendEmptyMessage(4);
					}
				});

			}
		}

	}
}
