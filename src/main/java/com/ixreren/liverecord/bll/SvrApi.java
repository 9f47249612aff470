/*
 * Constants shared with the server: response codes, where 0 is success and 799 forces logout, and
 * the game status values numbered 0 to 4.
 */
package com.ixreren.liverecord.bll;

/**
 * 所有后台定义的接口常量
 */
public interface SvrApi {
    ///////////////////////////////正常码//////////////////////////////////
    int EC_SUCCESS = 0; // 正常

    //////////////////////////////异常码///////////////////////////////////////
    int EC_LOGOUT_799 = 799;//Token验证失败,用户需登出(强制登出)



    //////////////////////////////////////////////////
    // 比赛状态
    int GAME_STATUS_0_NOT_START = 0;
    int GAME_STATUS_1_ONLINE = 1;
    int GAME_STATUS_2_END_NO_VIDEO = 2;
    int GAME_STATUS_3_END_VIDEO = 3;
    int GAME_STATUS_4_ONLINE_WITH_BUG = 4;

}
