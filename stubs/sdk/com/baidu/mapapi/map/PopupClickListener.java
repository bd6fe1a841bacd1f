package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK: receives a click on a PopupOverlay.
 */
public interface PopupClickListener {

	public void onClickedPopup(int index);
}
