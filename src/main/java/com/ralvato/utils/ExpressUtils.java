/*
 * Translates a carrier code string into a drawable resource id from one of four image sets, or
 * into a Chinese display name. Each method compares the code with String.equals in an if/else
 * chain, so matching is exact and case-sensitive. A null code throws NullPointerException at the
 * first comparison. A code that matches nothing is not an error: each icon method returns the YT
 * image of its own set, and the name method returns an empty string.
 */
package com.ralvato.utils;

import com.ralvato.expressmail.R;

public class ExpressUtils {
	/**
	 * 得到快递图标
	 * 
	 * @param expresscode
	 * @return
	 */
	public static int getExpressIcon(String expresscode) {
		// The default is also the YT result, so an unknown code such as "yt" (lower case) or "XX"
		// returns the same id as "YT". Callers cannot tell an unmapped carrier from YT by the
		// returned id alone.
		int icon = R.drawable.icon_yt;
		if (expresscode.equals("YT")) {
			icon = R.drawable.icon_yt;
		} else if (expresscode.equals("ST")) {
			icon = R.drawable.icon_sto;
		} else if (expresscode.equals("YD")) {
			icon = R.drawable.icon_yd;
		} else if (expresscode.equals("ZT")) {
			icon = R.drawable.icon_zt;
		} else if (expresscode.equals("QF")) {
			icon = R.drawable.icon_qf;
		} else if (expresscode.equals("YZEMS")) {
			icon = R.drawable.icon_ems;
		} else if (expresscode.equals("SF")) {
			icon = R.drawable.icon_sf;
		} else if (expresscode.equals("ZJS")) {
			icon = R.drawable.icon_zjs;
		} else if (expresscode.equals("TT")) {
			icon = R.drawable.icon_tt;
		} else if (expresscode.equals("ZY")) {
			icon = R.drawable.icon_zy;
		} else if (expresscode.equals("YS")) {
			// The code YS selects the uc image here and in the other sets, so image names do not
			// always follow the code letters.
			icon = R.drawable.icon_uc;
		} else if (expresscode.equals("BSHT")) {
			icon = R.drawable.icon_ht;
		} else if (expresscode.equals("JSKD")) {
			icon = R.drawable.icon_js;
		} else if (expresscode.equals("GT")) {
			icon = R.drawable.icon_gt;
		} else if (expresscode.equals("KJ")) {
			icon = R.drawable.icon_kj;
		}else if (expresscode.equals("PPSD")) {
			icon = R.drawable.icon_ppsd;
		}
		return icon;
	}
	
	
	/**
	 * 得到快递图标
	 * 
	 * @param expresscode
	 * @return
	 */
	public static int getExpressIcon2(String expresscode) {
		// Uses the same sixteen codes and the same YT fallback as getExpressIcon, taking images
		// from the pp_-prefixed set.
		int icon = R.drawable.pp_icon_yt;
		if (expresscode.equals("YT")) {
			icon = R.drawable.pp_icon_yt;
		} else if (expresscode.equals("ST")) {
			icon = R.drawable.pp_icon_st;
		} else if (expresscode.equals("YD")) {
			icon = R.drawable.pp_icon_yd;
		} else if (expresscode.equals("ZT")) {
			icon = R.drawable.pp_icon_zt;
		} else if (expresscode.equals("QF")) {
			icon = R.drawable.pp_icon_qf;
		} else if (expresscode.equals("YZEMS")) {
			icon = R.drawable.pp_icon_ems;
		} else if (expresscode.equals("SF")) {
			icon = R.drawable.pp_icon_sf;
		} else if (expresscode.equals("ZJS")) {
			icon = R.drawable.pp_icon_zjs;
		} else if (expresscode.equals("TT")) {
			icon = R.drawable.pp_icon_tt;
		} else if (expresscode.equals("ZY")) {
			icon = R.drawable.pp_icon_zy;
		} else if (expresscode.equals("YS")) {
			icon = R.drawable.pp_icon_uc;
		} else if (expresscode.equals("BSHT")) {
			icon = R.drawable.pp_icon_ht;
		} else if (expresscode.equals("JSKD")) {
			icon = R.drawable.pp_icon_js;
		} else if(expresscode.equals("KJ")){
			icon = R.drawable.pp_icon_kj;
		} else if (expresscode.equals("GT")) {
			icon = R.drawable.icon_gt;
		} else if (expresscode.equals("PPSD")) {
			icon = R.drawable.pp_icon_ppsd;
		}
		return icon;
	}
	
	
	/**
	 * 得到快递图标
	 * 
	 * @param expresscode
	 * @return
	 */
	public static int getSurfaceExpressIcon(String expresscode) {
		// Uses the same sixteen codes again, taking images from the surface_ set and falling back
		// to surface_icon_yt.
		int icon = R.drawable.surface_icon_yt;
		if (expresscode.equals("YT")) {
			icon = R.drawable.surface_icon_yt;
		} else if (expresscode.equals("ST")) {
			icon = R.drawable.surface_icon_st;
		} else if (expresscode.equals("YD")) {
			icon = R.drawable.surface_icon_st;
		} else if (expresscode.equals("ZT")) {
			icon = R.drawable.surface_icon_zt;
		} else if (expresscode.equals("QF")) {
			icon = R.drawable.surface_icon_qf;
		} else if (expresscode.equals("YZEMS")) {
			icon = R.drawable.surface_icon_ems;
		} else if (expresscode.equals("SF")) {
			icon = R.drawable.surface_icon_sf;
		} else if (expresscode.equals("ZJS")) {
			icon = R.drawable.surface_icon_zjs;
		} else if (expresscode.equals("TT")) {
			icon = R.drawable.surface_icon_tt;
		} else if (expresscode.equals("ZY")) {
			icon = R.drawable.surface_icon_zy;
		} else if (expresscode.equals("YS")) {
			icon = R.drawable.surface_icon_uc;
		} else if (expresscode.equals("BSHT")) {
			icon = R.drawable.surface_icon_ht;
		} else if (expresscode.equals("JSKD")) {
			icon = R.drawable.surface_icon_js;
		} else if(expresscode.equals("KJ")){
			icon = R.drawable.surface_icon_kj;
		} else if (expresscode.equals("GT")) {
			icon = R.drawable.surface_icon_gt;
		} else if (expresscode.equals("PPSD")) {
			icon = R.drawable.pp_icon_ppsd;
		}
		return icon;
	}
	
	
	/**
	 * 得到快递大图标
	 * 
	 * @param expresscode
	 * @return
	 */
	public static int getSurfaceExpressBigIcon(String expresscode) {
		// Only six codes have a big image: YT, ST, ZT, YZEMS, SF and JSKD. Any other code,
		// including ones mapped elsewhere such as YD or GT, falls through to the YT big image.
		int icon = R.drawable.surface_big_icon_yt;
		if (expresscode.equals("YT")) {
			icon = R.drawable.surface_big_icon_yt;
		} else if (expresscode.equals("ST")) {
			icon = R.drawable.surface_big_icon_st;
		} else if (expresscode.equals("ZT")) {
			icon = R.drawable.surface_big_icon_zt;
		} else if (expresscode.equals("YZEMS")) {
			icon = R.drawable.surface_big_icon_ems;
		} else if (expresscode.equals("SF")) {
			icon = R.drawable.surface_big_icon_sf;
		} else if (expresscode.equals("JSKD")) {
			icon = R.drawable.surface_big_icon_js;
		} 
		return icon;
	}
	
	/**
	 * 得到快递中文名称
	 * 
	 * @param expresscode
	 * @return
	 */
	public static String getExpressName(String expresscode) {
		// Starts empty, so an unknown code yields "" rather than null. Callers can test isEmpty()
		// to detect an unmapped carrier, which the icon methods' YT fallback does not allow.
		String str = "";
		if (expresscode.equals("YT")) {
			str = "圆通速递";
		} else if (expresscode.equals("ST")) {
			str = "申通快递";
		} else if (expresscode.equals("YD")) {
			str = "韵达快递";
		} else if (expresscode.equals("ZT")) {
			str = "中通快递";
		} else if (expresscode.equals("QF")) {
			str = "全峰快递";
		} else if (expresscode.equals("YZEMS")) {
			// YZEMS maps to a short Latin name rather than a Chinese one.
			str = "EMS";
		} else if (expresscode.equals("SF")) {
			str = "顺丰速运";
		} else if (expresscode.equals("ZJS")) {
			str = "宅急送";
		} else if (expresscode.equals("TT")) {
			str = "天天快递";
		} else if (expresscode.equals("ZY")) {
			str = "增益速递";
		} else if (expresscode.equals("YS")) {
			str = "优速快递";
		} else if (expresscode.equals("BSHT")) {
			str = "百世汇通";
		} else if (expresscode.equals("JSKD")) {
			str = "聚沙快递";
		} else if (expresscode.equals("GT")) {
			str = "国通快递";
		} else if (expresscode.equals("KJ")){
			str = "快捷快递";
		} else if (expresscode.equals("PPSD")){
			str = "示例快运";
		}
		return str;
	}
}
