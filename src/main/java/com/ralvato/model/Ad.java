package com.ralvato.model;

/**
 * 闪屏广告，由 Gson 从 SplashAdService 的 data 填充；键与 Advertisment 相同（downloadurl、lotno）。
 */
public class Ad extends Advertisment {
}
