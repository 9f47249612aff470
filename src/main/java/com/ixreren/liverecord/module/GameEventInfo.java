/*
 * Record of one live game event: the game and team ids, the sport, an event code from the
 * constants below, when it happened, a parameter string, both team scores and an ordering number.
 * Every field starts as an empty string or zero.
 */
package com.ixreren.liverecord.module;

public class GameEventInfo {
	/**
	 * Event codes are kept as strings, so they must be compared with equals, and "99" and "099"
	 * are different codes.
	 */
	public static final String EVENT_BASKETBALL_1             = "501";
	public static final String EVENT_BASKETBALL_2             = "502";
	public static final String EVENT_BASKETBALL_3             = "503";
	public static final String       EVENT_CHANGE_SCORE       = "203";
	public static final String       EVENT_FOOTBALL	          = "601";
	public static final String EVENT_GAME_OVER                 = "100";
	public static final String EVENT_GAME_START                 = "99";

	public String  gameId             = "";				//游戏id
	public String  homeTeamId         = "";				//主队id
	public String  guestTeamId        = "";				//客队id
	public String  sportType          = "";				//运动类型
	public String  eventId            = "";				//事件id	对应事件id
	/**
	 * The event time is kept twice, as a number here and as text in eventAbsoluteTime. The two are
	 * set separately.
	 */
	public long    eventTime          = 0;				//事件发生时间
	public String  eventAbsoluteTime  = ""; 	        //事件绝对时间
	public String  param              = "";				//事件参数  事件参数参照直播事件枚举参数定义
	public int     homeTeamScore      = 0;	            //主队得分
	public int     guestTeamScore     = 0;		            //客队得分
	public int     sequenceNo         = 0;					//事件顺序

}
