// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi. The stand-in's map draws no base-map places,
// so none is ever tapped and no MapPoi is made.
package com.baidu.mapapi.map;

public class MapPoi {
}
