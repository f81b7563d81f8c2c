// Stand-in for the Baidu navigation SDK's RoutePlanUtil: formats route distances and times in Chinese.
package com.baidu.navisdk.util.logic;

public class RoutePlanUtil {

	public enum UnitLangEnum {
		ZH
	}

	/** e.g. "1小时5分钟", "12分钟", "<1分钟" */
	public static String formatTime2(int seconds, int style) {
		int minutes = (seconds + 59) / 60;
		if (seconds < 60) {
			return "<1分钟";
		}
		int hours = minutes / 60;
		minutes = minutes % 60;
		if (hours == 0) {
			return minutes + "分钟";
		}
		return minutes == 0 ? hours + "小时" : hours + "小时" + minutes + "分钟";
	}

	/** e.g. "800米", "1.2公里", "35公里" */
	public static void formatDistance(int metres, UnitLangEnum lang, StringBuffer out) {
		if (metres < 0) {
			return;
		}
		if (metres < 1000) {
			out.append(metres).append("米");
		} else if (metres < 10000) {
			out.append(Math.round(metres / 100.0) / 10.0).append("公里");
		} else {
			out.append(Math.round(metres / 1000.0)).append("公里");
		}
	}
}
