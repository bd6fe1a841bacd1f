package com.ralvato.service;

import com.ralvato.jpush.MessageWatched;

/**
 * 周边快递员变化的被观察者。继承 MessageWatched，MainActivity.update() 把每个被观察者都转换为
 * MessageWatched。
 */
public class NearByServiceWatched extends MessageWatched {
}
