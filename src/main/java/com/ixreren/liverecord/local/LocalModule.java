/*
 * Plain data holder for one game's persisted state, serialized to JSON by LocalManager. The field
 * initialisers are the values a game starts with when nothing is stored.
 */
package com.ixreren.liverecord.local;

import com.ixreren.liverecord.ui.BitRateView;

public class LocalModule {
    public String gameId = "";
	public int	homeScore = 0;              	//最新的主队得分／当前总和
	public int	guestScore = 0;             	//最新的客队得分／当前总和
	public long 		gameStartAbsoluteTime = 0;	//比赛开始绝对时间
    /**
     * Starts at 0, so a new game's first event (the start event) carries 0.
     */
    public int  seqNo = 0;
    public int  gameStatus = 0;
    /**
     * Created up front so a fresh module always has a bitrate object and toString can call it.
     */
    public BitRateView.BitRateData bitRateData = new BitRateView.BitRateData();
	public long pushLastStopData = 0;
	public long pushTimeUsed = 0;

    @Override
    public String toString() {
        return "[gameId:" + gameId + ",homeScore:" + homeScore + ",guestScore:"
                + guestScore + ",gameStartAbsoluteTime:" + gameStartAbsoluteTime + ",seqNo:" + seqNo + ",gameStatus" + gameStatus
        		+ ",bitrate:" + bitRateData.toString() + ",pushLastStopData" + pushLastStopData
				+ ",pushTimeUsed:" +pushTimeUsed + "]";
    }
}
