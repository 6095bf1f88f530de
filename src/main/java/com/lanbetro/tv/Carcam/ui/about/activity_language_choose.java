/*
 * Lets the user pick the app language from a list and restarts the app in it. A tap maps the row
 * position to a Locale and saves the position as the int preference "Language". It then applies
 * the locale to this activity's Resources, refreshes the list and launches the package's launch
 * intent with the task cleared.
 */
package com.lanbetro.tv.Carcam.ui.about;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.about.adapter.ChooseLanAdapter;

import java.util.Locale;

public class activity_language_choose extends BaseActivity {
	private final String TAG = activity_language_choose.class.getSimpleName();
	@BindView(id = R.id.titleTv)
	private TextView title;// 标题
	@BindView(id = R.id.lv_language)
	private ListView lv_language;// 语言选择
	private ChooseLanAdapter languageAdapter;
	private PreferencesUtil preferencesUtil;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_language_choose);
	}

	@Override
	public void initData() {
		super.initData();
		title.setText(getString(R.string.LanguageChoose));
		// 首先 语言
		Locale locale = (getResources().getConfiguration()).locale;
		String language = locale.getLanguage();
		String contry = locale.getCountry();
		Log.e(TAG, language + " : " + contry);

		languageAdapter = new ChooseLanAdapter(this);
		lv_language.setAdapter(languageAdapter);
		// A transparent selector hides the default press highlight on rows.
		lv_language.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv_language.setOnItemClickListener(new LanguageOnItemListener());
	}

	// 保存当前选中的语言选值
	private void saveLanguageStats(int stats) {
		preferencesUtil = new PreferencesUtil(activity_language_choose.this);
		preferencesUtil.setInt("Language", stats);
	}

	public void multi_select_mode_change(View view) {

	}

	class LanguageOnItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Resources res = activity_language_choose.this.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// Positions above 2 leave the locale as it was, but the position is still saved and
			// the app still restarts.
			switch (position) {
			case 0:
				conf.locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case 1:
				conf.locale = Locale.TRADITIONAL_CHINESE;
				break;
			case 2:
				conf.locale = Locale.ENGLISH;
				break;
			}
			saveLanguageStats(position);
			// Applies the chosen locale to these Resources, then redraws the list so its rows pick
			// up the change.
			res.updateConfiguration(conf, dm);
			languageAdapter.notifyDataSetChanged();
			Intent intent = getPackageManager().getLaunchIntentForPackage(activity_language_choose.this.getPackageName());

			// 注意本行的FLAG设置
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			activity_language_choose.this.startActivity(intent);

		}

	}
}
