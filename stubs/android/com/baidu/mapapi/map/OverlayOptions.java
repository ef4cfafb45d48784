// Plain map/location SDK stand-in (renderer/device can't be had): overlay base.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
