/*
 * Declares two parameterless callbacks, setVc and setPwd, with no return value.
 */
package com.lanbetro.tv.Carcam.CallBack;

public interface ILoginModeCallBack
{
	public void setVc();
	public void setPwd();
}
