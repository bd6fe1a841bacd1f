package com.ralvato.model;

/**
 * Message 的父类；Message 自己声明全部字段。
 */
public class BaseMessage {
}
