package com.ralvato.expressmail;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
