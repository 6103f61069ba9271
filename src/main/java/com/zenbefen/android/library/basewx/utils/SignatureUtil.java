/*
 * Signs URLs: formatUrl folds a URL into an uppercase, interleaved string, and encryptUrl and
 * encryptUrl2 hash that string twice with sha1. encryptUrl appends the hash as a signature
 * parameter, encryptUrl2 returns it bare, and generateSeqId makes random twelve-digit ids.
 */
package com.zenbefen.android.library.basewx.utils;

import android.annotation.SuppressLint;

import com.zenbefen.android.library.basewx.constant.Constants;

import java.security.MessageDigest;
import java.util.Random;

public class SignatureUtil {


	/***
	 * 生成签名用的规整字符串
	 */
	@SuppressLint("DefaultLocale")
	private static String formatUrl(String url) {
		String[] list = url.split("\\?");
		String param = list[1];
		String schema = list[0];

		schema = schema.replace("http://", "");

		schema = schema.replace(".", "");
		schema = schema.replace("?", "");
		schema = schema.replace("_", "");
		schema = schema.replace("-", "");
		schema = schema.replace("/", "");
		schema = schema.replace("\\", "");
		param = param.replace("&", "");
		param = param.replace("=", "");

		param = schema + param;
		param = param.toUpperCase();
		String tempA = "";
		String tempB = "";

		for (int i = 0; i < param.length(); i++) {
			if (i % 2 == 0) {
				tempA += param.substring(i, i + 1);
			} else {
				tempB += param.substring(i, i + 1);
			}
		}

		return tempA + tempB;
	}

	public static String generateSeqId() {
		String id = "";
		Random rand = new Random();
		for (int i = 0; i < 2; i++) {
			id = String.valueOf(rand.nextInt(1000000)) + id;
			// Left-pads with zeros so each of the two random numbers fills six digits, giving
			// twelve characters in total.
			while (id.length() < (i + 1) * 6) {
				id = "0" + id;
			}
		}
		return id;
	}

	private static String sha1(String url) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA");
		md.update(url.getBytes("utf8"));
		byte[] digest = md.digest();

		StringBuilder ret = new StringBuilder(digest.length << 1);
		// Each byte becomes two lowercase hex digits, high nibble first, so a 20-byte digest gives
		// 40 characters.
		for (int i = 0; i < digest.length; i++) {
			ret.append(Character.forDigit((digest[i] >> 4) & 0x0f, 16))
					.append(Character.forDigit(digest[i] & 0x0f, 16));
		}
		return ret.toString();
	}

	public static String encryptUrl(String url) {

		String ret = "";
		String temp = SignatureUtil.formatUrl(url);
		try {
			temp = SignatureUtil.sha1(temp);
			temp = SignatureUtil.sha1(temp);
			// The hash covers the URL while it still holds the secret parameter, and that
			// parameter is removed before the signature is appended.
			url = url.replace("&secret=" + Constants.BUS_API_SECRET, "");
			ret = url + "&signature=" + temp;
		} catch (Exception e) {

		}
		// Empty if hashing failed.
		return ret;
	}

	public static String encryptUrl2(String url) {
		String ret = "";
		String temp = SignatureUtil.formatUrl(url);
		try {
			temp = SignatureUtil.sha1(temp);
			temp = SignatureUtil.sha1(temp);

			ret = temp;
		} catch (Exception e) {

		}
		return ret;
	}

}
