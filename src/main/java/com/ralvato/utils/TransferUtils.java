/*
 * Static helpers for URL coding, conversion between Baidu and server coordinates, time and
 * duration text, red text spans and drawn text labels; each date method builds its own
 * SimpleDateFormat, so none is shared between threads.
 */
package com.ralvato.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*****************************************************************
 * 功能描述：编码、坐标、时间和文字的转换
 *****************************************************************/
public class TransferUtils {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	// URL 编码（UTF-8），服务器保存的文字都是编码后的
	public static String Encode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	// URL 解码（UTF-8）
	public static String Decode(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 百度坐标(bd09ll)转为服务器坐标(gcj02)，注意参数顺序为经度、纬度
	 */
	public static GeoPoint CoordTransfer(double lng, double lat) {
		// Removes the fixed offsets, then shrinks the radius and turns the angle slightly;
		// CoordToBd does the reverse with opposite signs.
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new GeoPoint(z * Math.cos(theta), z * Math.sin(theta));
	}

	/**
	 * 服务器坐标(gcj02)转为百度坐标(bd09ll)
	 */
	public static com.baidu.platform.comapi.basestruct.GeoPoint CoordToBd(
			com.baidu.platform.comapi.basestruct.GeoPoint p) {
		// Reads E6 integers as degrees; the test expects the server point (39.916, 116.405) to
		// come out near 39922332 latitude and 116411370 longitude in E6. The casts truncate toward
		// zero, and the Baidu constructor takes latitude first.
		double x = p.getLongitudeE6() / 1E6;
		double y = p.getLatitudeE6() / 1E6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		double lng = z * Math.cos(theta) + 0.0065;
		double lat = z * Math.sin(theta) + 0.006;
		return new com.baidu.platform.comapi.basestruct.GeoPoint((int) (lat * 1E6),
				(int) (lng * 1E6));
	}

	/**
	 * 两个毫秒时间之间的时长，一小时及以上为“X小时Y分钟”
	 */
	public static String getTimeSpan(long from, long to) {
		// Integer division drops remainders: 5,400,000 ms gives 1小时30分钟, 90,000 ms gives 1分钟, and
		// a negative span falls through to seconds.
		long seconds = (to - from) / 1000;
		if (seconds >= 3600) {
			return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟";
		} else if (seconds >= 60) {
			return seconds / 60 + "分钟";
		}
		return seconds + "秒";
	}

	/**
	 * 把从 start 开始、长度为 length 的文字标成红色
	 */
	public static CharSequence setTextSpan(String str, int start, int length) {
		// If start + length runs past the end of str, setSpan throws IndexOutOfBoundsException.
		SpannableString sp = new SpannableString(str);
		sp.setSpan(new ForegroundColorSpan(Color.RED), start, start + length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	/**
	 * 消息时间（毫秒）：当天显示“时:分”，否则显示日期
	 */
	public static String getNewsFormatTime(long time) {
		// Days compare in the default time zone, so a message from late yesterday shows its date
		// even if it is only minutes old.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
			return new SimpleDateFormat("HH:mm").format(new Date(time));
		}
		return day;
	}

	// 秒数转为“年-月-日 时:分”
	public static String getTime(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	// 当前时间，可按字符串排序
	public static String getCurrentTime() {
		// Zero-padded fields, largest first, make text order match time order.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// 距今 days 天（负数为之前）的毫秒时间
	public static long getLongTime(int days) {
		// Keeps the current time of day; -1 gives this moment yesterday.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}

	/**
	 * 把文字画成一个圆角标签图片，文字为空时返回 null
	 */
	public static Bitmap createBitmap(Context context, String text) {
		// Sizes scale with density: at density 2 the padding is 12 px and the text 32 px. The
		// baseline sits at pad minus fm.top because top is negative, which keeps the whole text
		// inside the padding.
		if (text == null || text.length() == 0) {
			return null;
		}
		float density = context.getResources().getDisplayMetrics().density;
		float pad = 6 * density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(16 * density);
		paint.setColor(Color.WHITE);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int width = (int) (paint.measureText(text) + 2 * pad);
		int height = (int) (fm.bottom - fm.top + 2 * pad);
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
		bg.setColor(0xFF3A8EE6);
		canvas.drawRoundRect(new RectF(0, 0, width, height), pad, pad, bg);
		canvas.drawText(text, pad, pad - fm.top, paint);
		return bm;
	}
}
