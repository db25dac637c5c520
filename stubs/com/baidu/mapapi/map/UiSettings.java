// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings: whether dragging moves the map.
package com.baidu.mapapi.map;

public class UiSettings {

	boolean gesturesEnabled = true;

	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}
}
