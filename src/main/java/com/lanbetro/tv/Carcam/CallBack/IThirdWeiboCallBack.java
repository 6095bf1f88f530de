/*
 * Declares no methods, so any class can implement it freely.
 */
package com.lanbetro.tv.Carcam.CallBack;

public interface IThirdWeiboCallBack
{
}
