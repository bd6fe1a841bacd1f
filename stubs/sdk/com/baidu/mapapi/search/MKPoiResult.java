package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK: the result of a place search (type only; the stand-in runs none).
 */
public class MKPoiResult {
}
