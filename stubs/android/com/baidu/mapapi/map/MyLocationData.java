// Plain map/location SDK stand-in (renderer/device can't be had): position data + builder.
package com.baidu.mapapi.map;

public class MyLocationData {
	float accuracy, direction;
	double latitude, longitude;

	public static class Builder {
		private final MyLocationData d = new MyLocationData();

		public Builder accuracy(float a) { d.accuracy = a; return this; }
		public Builder direction(float a) { d.direction = a; return this; }
		public Builder latitude(double a) { d.latitude = a; return this; }
		public Builder longitude(double a) { d.longitude = a; return this; }
		public MyLocationData build() { return d; }
	}
}
