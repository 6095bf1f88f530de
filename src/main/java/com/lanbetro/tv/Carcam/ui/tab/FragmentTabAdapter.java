/*
 * Switches bottom-tab fragments inside one container view. The constructor adds fragment 0
 * straight away. setCurrentTab adds a fragment the first time it is selected, shows it and hides
 * every other fragment already added, all in one transaction, then records the index and calls the
 * listener. The added set records what this class has put into the container, so hide is issued
 * only for those fragments.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类描述：底部标签页的 Fragment 切换。构造时显示第 0 个，切换时隐藏其他、显示选中的。
 */
public class FragmentTabAdapter {

	/**
	 * 切换标签后的回调
	 */
	public interface OnTabChangedListener {
		void OnTabChanged(int index);
	}

	private final FragmentActivity fragmentActivity;
	private final List<Fragment> fragments;
	private final int fragmentContentId;
	private final OnTabChangedListener listener;
	private int currentTab = 0;
	/** 已加入容器的 Fragment（事务提交后 isAdded 要等执行后才为 true） */
	private final Set<Fragment> added = new HashSet<Fragment>();

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, OnTabChangedListener listener) {
		this.fragmentActivity = fragmentActivity;
		this.fragments = fragments;
		this.fragmentContentId = fragmentContentId;
		this.listener = listener;
		// With an empty list nothing is added, and every later setCurrentTab call returns early.
		if (!fragments.isEmpty()) {
			FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
			ft.add(fragmentContentId, fragments.get(0));
			added.add(fragments.get(0));
			// Commits even after the activity has saved its state, accepting that the transaction
			// may be lost if that state is restored.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * 显示第 index 个 Fragment，第一次显示时才加入容器。
	 */
	public void setCurrentTab(int index) {
		// Out-of-range indexes are ignored: no transaction, no listener call, and currentTab is
		// unchanged.
		if (index < 0 || index >= fragments.size()) {
			return;
		}
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (!added.contains(fragment)) {
					ft.add(fragmentContentId, fragment);
					added.add(fragment);
				}
				// Shown even right after being added. Reselecting the current tab still commits a
				// transaction and calls the listener again.
				ft.show(fragment);
			} else if (added.contains(fragment)) {
				ft.hide(fragment);
			}
		}
		ft.commitAllowingStateLoss();
		currentTab = index;
		if (listener != null) {
			listener.OnTabChanged(index);
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public Fragment getCurrentFragment() {
		// Returns fragment 0 after construction, even before any setCurrentTab call.
		return fragments.get(currentTab);
	}
}
