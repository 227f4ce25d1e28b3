/*
 * Static string helpers: an email-shape regex check, a space-to-underscore swap, and a paired
 * escape and unescape of a fixed set of characters into "%XX" form, with urlEncode falling back to
 * that escape if UTF-8 is unavailable.
 */
package com.evsavex.goodcomlib.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {
	public static boolean isEmailUsername(String text) {
		if (text == null) {
			return false;
		}
		return text.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
	}
	
	public static String spaceToUnderline(String text) {
		if(text == null)
			return "";
		char[] arr = text.toCharArray();
		// Only the ASCII space becomes an underscore; tabs and other whitespace are kept, and a
		// null input gives an empty string.
		for(int idx=0; idx<arr.length; idx++) {
			if(arr[idx] == 0x20)
				arr[idx] = 0x5f;
		}
		return String.valueOf(arr);
	}
	
	public static String specialCharFormat(boolean isNetwork, String text)
	{
		if(TextUtils.isEmpty(text))
			return "";
		StringBuilder sb = new StringBuilder();
		char[] arr = text.toCharArray();
		int length = arr.length;
		// Each listed character becomes '%' plus its uppercase hex code, so "a#b" gives "a%23b";
		// '-' stays literal when isNetwork is true.
		for(int i=0; i<length; i++) {
			switch(arr[i]) {
			/*
			 * !!!In order to obtain the special characters of the original text, we need to escape the
			 * unsafe characters at first, the next operation will be failed if some special characters are remained, such as '#', 
			 * which represents a set of string.
			 */
			// unsafe chars
			case 0x22: sb.append("%22"); break;	// "
			case 0x23: sb.append("%23"); break;	// #
			case 0x25: sb.append("%25"); break;	// %
			case 0x26: sb.append("%26"); break;	// &
			case 0x27: sb.append("%27"); break;	// '
			case 0x2B: sb.append("%2B"); break;	// +
			case 0x2D: sb.append(isNetwork ? "-" : "%2D"); break;	// -
			case 0x2F: sb.append("%2F"); break;	// /
			case '?':	sb.append("%3F");	break;
			// these characters are dropped
			case 0x02f0: case 0x02f2: case 0x02f1: case 0x00b0:
				break;
			default:
				sb.append(arr[i]);
				break;
			}
		}
		return sb.toString(); 
	}
	
	public static String specialCharUnFormat(boolean isNetwork, String text)
	{
		if(TextUtils.isEmpty(text))
			return "";
		StringBuilder sb = new StringBuilder();
		char[] arr = text.toCharArray();
		int length = arr.length; 
		for(int i=0; i<length; i++) {
			if(arr[i] == 0x02f0 || arr[i] == 0x02f2 
					|| arr[i] == 0x02f1 || arr[i] == 0x00b0) {
				
				continue;
			}
			int ch = 0;
			// A '%' needs two more characters after it; a trailing "%2" or an unlisted code such
			// as "%41" is copied unchanged.
			if (arr[i] == '%' && (i + 2) < length) {
				if (arr[i+1] == '2' && arr[i+2] == '2') {	//"
					ch = 0x22;
				} else if (arr[i+1] == '2' && arr[i+2] == '3') {	//#
					 ch = 0x23;
				} else if (arr[i+1] == '2' && (arr[i+2] == '5' || arr[i+2] == '6' || arr[i+2] == '7')) {
					switch(arr[i+2]) {
						case '5': ch = '%'; break;
						case '6': ch = '&'; break;
						case '7': ch = '\''; break;
						default:
							ch = 0;
							break; 
					}
				} else if (arr[i+1] == '2' && arr[i+2] == 'B') {	//+
					ch = 0x2b;
				} else if (arr[i+1] == '2' && arr[i+2] == 'D') {	//-
					// With isNetwork true, ch stays 0, so "%2D" is kept as text, matching
					// specialCharFormat leaving '-' unescaped in that mode.
					ch = isNetwork ? 0 : 0x2d;
				} else if (arr[i+1] == '2' && arr[i+2] == 'F') {	// /
					ch = 0x2f;
				} else if (arr[i+1] == '3' && arr[i+2] == 'F') {	//?
					ch = '?';
				}
				
				if (ch != 0) {
					sb.append((char) ch);
					// Skips the two hex characters just consumed; the loop's own increment passes
					// the '%'.
					i += 2;
				}
				else
					sb.append(arr[i]);
			}
			else
				sb.append(arr[i]);
		}
		return sb.toString(); 
	}
	
	public static String urlEncode(String text)
	{
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			//not enter here
		}
		// Reached only if UTF-8 is rejected, and '-' is then left literal because isNetwork is
		// true.
		return specialCharFormat(true, text);
	}
}
