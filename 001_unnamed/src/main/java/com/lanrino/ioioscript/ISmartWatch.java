/*
 * Declares the smartwatch operations: creating layouts, text and sensors, showing messages and
 * images, vibrating, stopping the app, and setting the screen state and menu. Each SetOn method
 * takes a callback as a String for one event: start, stop, show, hide, touch, swipe, back, menu or
 * broadcast.
 */
package com.lanrino.ioioscript;

import android.view.ViewGroup;

public interface ISmartWatch
{
	Object CreateLayout(String layoutType, String options);
	void AddLayout(ViewGroup layout);
	Object CreateText(String text, float w, float h, String options);
	Object CreateSensor(String type, String freq);
	void ShowMessage(String data);
	void ShowImage(String file, int x, int y);
	void ShowImage(ViewGroup layout, int x, int y);
	void Vibrate(int onDuration, int offDuration, int repeats);
	void StopApp();
	void SetScreenState(String state);
	void SetMenu(String items, String options);
	float GetVersion();
	void SetOnStart(String callback);
	void SetOnStop(String callback);
	void SetOnShow(String callback);
	void SetOnHide(String callback);
	void SetOnTouch(String callback);
	void SetOnSwipe(String callback);
	void SetOnBack(String callback);
	void SetOnMenu(String callback);
	void SetOnBroadcast(String callback);
}
