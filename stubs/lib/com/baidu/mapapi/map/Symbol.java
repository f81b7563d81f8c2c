// Stand-in for the Baidu map SDK's Symbol: how a Graphic is painted (surface colour and outline).
package com.baidu.mapapi.map;

public class Symbol {

	Color surfaceColor;
	/** 1: the surface is filled */
	int surfaceStatus;
	Stroke stroke;

	public void setSurface(Color color, int status, int lineWidth, Stroke stroke) {
		this.surfaceColor = color;
		this.surfaceStatus = status;
		this.stroke = stroke;
	}

	public class Color {

		public int red;
		public int green;
		public int blue;
		public int alpha;

		public Color() {
		}

		public Color(int argb) {
			alpha = (argb >>> 24) & 0xFF;
			red = (argb >> 16) & 0xFF;
			green = (argb >> 8) & 0xFF;
			blue = argb & 0xFF;
		}

		int toArgb() {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
	}

	public static class Stroke {

		int strokeWidth;
		Color color;

		public Stroke(int width, Color color) {
			this.strokeWidth = width;
			this.color = color;
		}
	}
}
