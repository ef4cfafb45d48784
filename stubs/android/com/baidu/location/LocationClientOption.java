// Plain map/location SDK stand-in (renderer/device can't be had): request options (scan span used).
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean b) {}
	public void setCoorType(String s) {}
	public void setScanSpan(int ms) { scanSpan = ms; }
}
