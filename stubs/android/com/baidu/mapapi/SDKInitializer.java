// Plain map/location SDK stand-in (renderer/device can't be had): no-op init.
package com.baidu.mapapi;

public class SDKInitializer {
	public static void initialize(android.content.Context c) {}
}
