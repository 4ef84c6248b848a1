package com.letv.universal.play.util;

import android.os.Bundle;

import com.letv.universal.iplay.IPlayer;

/**
 * Each setter builds a Bundle with "cmd", "arg1", "arg2" and "player_param" = 1. It is sent only
 * when isPlayCore1 accepts the player, so any other player never receives it.
 */
public class PlayerParamsHelper {
	public static int HARDWARE_DECODER = 0;
	public static int SOFTWARE_DECODER = 1;

	/**
	 * 设置解码器类型，0硬解，1软解
	 * 
	 * @param player
	 * @param decode
	 */
	@Deprecated
	public static void setDecoder(IPlayer player, int decode) {
		if (player != null && isPlayCore1(player)) {
			Bundle bundle = new Bundle();
			// Command 3 carries the decoder type in arg1: HARDWARE_DECODER is 0 and
			// SOFTWARE_DECODER is 1.
			bundle.putInt("cmd", 3);
			bundle.putInt("arg1", decode);
			bundle.putInt("arg2", 0);
			bundle.putInt("player_param", 1);
			player.setParameter(player.getPlayerId(), bundle);
		}
	}

	/**
	 * 调整view的区域和尺寸
	 * 
	 * @param player
	 * @param arg1
	 * @param arg2
	 */
	public static void setViewSizeChange(IPlayer player, int arg1, int arg2) {
		if (player != null && isPlayCore1(player)) {
			Bundle bundle = new Bundle();
			bundle.putInt("cmd", 5);
			bundle.putInt("arg1", arg1);
			bundle.putInt("arg2", arg2);
			bundle.putInt("player_param", 1);
			player.setParameter(player.getPlayerId(), bundle);
		}
	}

	/**
	 * 设置预读缓冲尺寸
	 * 
	 * @param player
	 * @param cacheSzie
	 */
	public static void setPreCache(IPlayer player, int cacheSzie) {
		// There is no separate null test here because isPlayCore1 already returns false for a null
		// player.
		if (isPlayCore1(player)) {
			Bundle bundle = new Bundle();
			bundle.putInt("cmd", 0);
			bundle.putInt("arg1", cacheSzie);
			bundle.putInt("arg2", 0);
			bundle.putInt("player_param", 1);
			player.setParameter(player.getPlayerId(), bundle);
		}
	}

	/**
	 * 设置水印位置
	 * 
	 * @param player
	 * @param arg1
	 * @param arg2
	 */
	public static void setWaterMark(IPlayer player, int arg1, int arg2) {
		if (isPlayCore1(player)) {
			Bundle bundle = new Bundle();
			bundle.putInt("cmd", 1);
			bundle.putInt("arg1", arg1);
			bundle.putInt("arg2", arg2);
			bundle.putInt("player_param", 1);
			player.setParameter(player.getPlayerId(), bundle);
		}
	}

	/**
	 * Returns false for a null player or a null id. Only the ids "core_1" and "lecplayer" count as
	 * core 1.
	 */
	public static boolean isPlayCore1(IPlayer player) {
		boolean flag = false;
		if (null != player && null != player.getPlayerId()) {
			if (player.getPlayerId().equals("core_1") || player.getPlayerId().equals("lecplayer")) {
				flag = true;
			}
		}
		return flag;
	}
}
