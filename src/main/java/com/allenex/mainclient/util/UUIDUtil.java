/*
 * Returns the device identifier kept in the "device" preferences, creating a random UUID on the
 * first call. Every call also stores the value in GlobalModel.
 */
package com.allenex.mainclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.allenex.mainclient.domain.GlobalModel;

import java.util.UUID;

public class UUIDUtil {

	/**
	 * 设备标识：第一次调用时生成并保存，之后一直不变；同时放入 GlobalModel
	 */
	public static String getDeviceUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the new UUID is saved before it is returned and
			// later calls read the same value.
			sp.edit().putString("uuid", uuid).commit();
		}
		GlobalModel.getInstance().setUuid(uuid);
		return uuid;
	}
}
