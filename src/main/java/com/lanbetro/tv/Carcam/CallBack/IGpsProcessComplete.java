/*
 * Callback pair signalling success or failure of a GPS processing step.
 */
package com.lanbetro.tv.Carcam.CallBack;

public interface IGpsProcessComplete
{
	public void onSucessComplete();
	
	public void onFailComplete();
}
