/*
 * Replaces the Spinner's own popup with an AlertDialog single-choice list whenever setList has
 * supplied names. The current selection is pre-checked, and a choice calls setSelection with its
 * index. The names are therefore taken as adapter positions and must follow the adapter's order.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * 类描述：型号选择下拉框。点击时以 setList 给出的名称列表弹出选择框，选中后切换到对应位置；
 * 未设置列表时按普通 Spinner 处理。
 */
public class CustomerSpinner extends Spinner {

	private ArrayList<String> list;

	public CustomerSpinner(Context context) {
		super(context);
	}

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public ArrayList<String> getList() {
		return list;
	}

	@Override
	public boolean performClick() {
		if (list == null || list.isEmpty()) {
			return super.performClick();
		}
		new AlertDialog.Builder(getContext())
				.setSingleChoiceItems(list.toArray(new String[list.size()]), getSelectedItemPosition(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setSelection(which);
								dialog.dismiss();
							}
						})
				.show();
		// super.performClick is skipped on this path, so the Spinner's own popup never opens.
		return true;
	}
}
