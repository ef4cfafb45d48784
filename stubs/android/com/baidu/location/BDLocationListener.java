// Plain map/location SDK stand-in (renderer/device can't be had): fix receiver.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
