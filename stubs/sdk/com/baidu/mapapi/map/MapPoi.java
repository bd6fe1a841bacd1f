package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK: a place on the map that was clicked (type only).
 */
public class MapPoi {
}
