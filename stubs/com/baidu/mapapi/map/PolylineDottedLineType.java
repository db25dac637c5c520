// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolylineDottedLineType: a dotted line drawn as round dots.
package com.baidu.mapapi.map;

public enum PolylineDottedLineType {
	DOTTED_LINE_CIRCLE
}
