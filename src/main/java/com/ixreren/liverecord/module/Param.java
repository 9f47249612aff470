/*
 * Launch parameters for a live session, read from the starting Intent. fromIntent also stores
 * token and uid in the common preferences, so HTPrefsUtilMgr.init must run before it. isSimple and
 * isLiveScore classify the session from the string codes.
 */
package com.ixreren.liverecord.module;

import android.content.Intent;
import android.util.Log;

import com.ixreren.liverecord.local.HTPrefsUtilMgr;

public class Param {

	public static final String 	LIVE_TYPE_LIVE_SCORE	= "2";//文字直播
	public static final String 	LIVE_TYPE_LIVE			= "1";//推流直播
	public static final String 	GAME_MODEL_SIMPLE		= "1";//简单模式
	public static final String 	GAME_MODEL_NORMAL		= "0";//正常模式

	public String        pushUrl         = "";
	public String  		 gameId         = "";
	public String        token          = "";
	public String        uid            = "";
	public String        homeTeamName   = "";
	public String        guestTeamName  = "";
	public String        homeTeamId     = "";
	public String        guestTeamId    = "";

	public String gameModel = "";//游戏配置模式 0：非简单模式  1:简单模式
	public String liveType = "";//直播类型 1：推流直播  2:文字直播
	public String sportType = "";//运动类型
	public int timeInterval = 0;


	public void fromIntent(Intent intent)
	{
		// getStringExtra returns null for an absent extra, so missing keys replace the
		// empty-string defaults with null.
		pushUrl        = intent.getStringExtra("pushUrl");
		gameId         = intent.getStringExtra("gameId");
		token          = intent.getStringExtra("token");
		uid            = intent.getStringExtra("uId");
		homeTeamName   = intent.getStringExtra("homeTeamName");
		guestTeamName  = intent.getStringExtra("guestTeamName");
		homeTeamId     = intent.getStringExtra("homeTeamId");
		guestTeamId    = intent.getStringExtra("guestTeamId");

		gameModel = intent.getStringExtra("gameModel");
		liveType = intent.getStringExtra("liveType");
		sportType = intent.getStringExtra("sportType");
		// Read as a long and narrowed to int, which keeps the low 32 bits. An absent extra gives
		// 0.
		timeInterval = (int) intent.getLongExtra("timeInterval",0);
		// Two separate synchronous commits, one for each value.
		HTPrefsUtilMgr.getCommonPrefs().putString("token", token).commit();
		HTPrefsUtilMgr.getCommonPrefs().putString("uid", uid).commit();
		Log.w("appdev", "param:" + toString());
	}

	public boolean isSimple(){
		// Calling equals on the constant makes a null gameModel give false instead of throwing.
		return GAME_MODEL_SIMPLE.equals(gameModel);
	}

	public boolean isLiveScore(){
		// Live-score needs simple mode too: gameModel "0" with liveType "2" returns false.
		return isSimple() && LIVE_TYPE_LIVE_SCORE.equals(liveType);
	}

	@Override
	public String toString() {
		// Only pushUrl is included, so the log line in fromIntent shows nothing else.
		return "[pushUrl: " + pushUrl + "]";
	}
}
