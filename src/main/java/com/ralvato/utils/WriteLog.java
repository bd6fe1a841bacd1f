/*
 * Appends timestamped lines to a file opened in append mode by open. Print is synchronized, so
 * concurrent calls on one instance write whole lines, and it flushes after each line.
 */
package com.ralvato.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志文件：每条一行，带时间和类名，追加写入。
 */
public class WriteLog {
	private FileWriter mWriter;

	private WriteLog(FileWriter writer) {
		mWriter = writer;
	}

	public static WriteLog open(String path) throws IOException {
		return new WriteLog(new FileWriter(path, true));
	}

	public synchronized void print(Class<?> cls, String msg) throws IOException {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		mWriter.write(time + " " + cls.getSimpleName() + ": " + msg + "\n");
		mWriter.flush();
	}
}
