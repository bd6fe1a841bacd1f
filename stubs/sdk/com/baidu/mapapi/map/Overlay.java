package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK: the common type of the layers in MapView.getOverlays().
 */
public class Overlay {
}
