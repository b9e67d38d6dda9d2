// Stand-in for the Baidu map SDK (nothing is drawn): a map status (zoom level).
package com.baidu.mapapi.map;

public class MapStatus {
	private final float zoom;

	private MapStatus(float zoom) {
		this.zoom = zoom;
	}

	public static class Builder {
		private float zoom;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(zoom);
		}
	}
}
