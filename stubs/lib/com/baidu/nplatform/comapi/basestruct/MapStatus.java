// Stand-in for the Baidu navigation SDK's MapStatus: the navigation map's centre (Mercator), level, rotation, overlooking and offsets.
package com.baidu.nplatform.comapi.basestruct;

public class MapStatus {

	public int _CenterPtX;
	public int _CenterPtY;
	public float _Level = 15;
	public int _Rotation;
	public int _Overlooking;
	public long _Xoffset;
	public long _Yoffset;
}
