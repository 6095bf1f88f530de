/*
 * Factory contract through which callers obtain each presenter type. Some presenters take a
 * Context and some take an INetCallBack, while getBasePresenter takes neither.
 * getNetPresenterWidthContext and getNetPresenter both yield an INetPresenter and differ only in
 * whether a Context is supplied.
 */
package com.lanbetro.tv.Carcam.factory;

import android.content.Context;

import com.lanbetro.tv.Carcam.CallBack.INetCallBack;
import com.lanbetro.tv.Carcam.presenter.IBasePresenter;
import com.lanbetro.tv.Carcam.presenter.IMediaSyncPresenter;
import com.lanbetro.tv.Carcam.presenter.INetPresenter;
import com.lanbetro.tv.Carcam.presenter.IThridPresenter;
import com.lanbetro.tv.Carcam.presenter.IUserDataPresenter;

/**
 * 工厂接口，统一获取各个Presenter
 * 
 *
 */
public interface IBaseFactory {
	public IUserDataPresenter getUserDataPresenter(Context ctx);
	public INetPresenter getNetPresenterWidthContext(Context ctx,INetCallBack svc);
	public INetPresenter getNetPresenter(INetCallBack svc);
	public IMediaSyncPresenter getMediaSyncPresenter(Context ctx);
	public IThridPresenter getThirdPresenter(Context ctx,INetCallBack svc);
	public IBasePresenter getBasePresenter();
}
