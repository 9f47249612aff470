/*
 * Holds shared settings for capture: the default frame size, the selectable bitrate and resolution
 * presets, message codes, queue limits used to drop stale data, and asset file names.
 */
package com.ixreren.liverecord.core;

/** 一些常量. */
public class Constant {

  static final boolean isDebug = false;

  /** 录制画面的宽高, 实际样本采样的画面宽高. */
  public static final int DEF_VWIDTH = 1280;
  /**
   * Default capture size of 1280×720, the same values as BitRate720P_W and BitRate720P_H.
   */
  public static final int DEF_VHEIGHT = 720;

  // 下面的码率, 名称 和 像素只是初始参照

  public static final int BitRate2M_R = 2*1024;
  public static final int BitRate1_5M_R = 1536;
  public static final int BitRate1M_R = 1024;
  public static final int BitRate768K_R = 768;
  public static final int BitRate540P_W = 960;
  public static final int BitRate540P_H = 540;
  public static final int BitRate700K_R = 700;
  public static final int BitRate550K_R = 550;
  public static final int BitRate512K_R = 512;
  public static final int BitRate480P_W = 640;
  public static final int BitRate480P_H = 480;
  public static final int BitRate720P_W = 1280;
  public static final int BitRate720P_H = 720;

  /**
   * Ordered from highest to lowest bitrate. needSpeed is close to bitRate / 8, e.g. 1536 / 8 = 192
   * and 1024 / 8 = 128.
   */
  public static final BitRateST[] bitRateSTs = {new BitRateST("720P(1.5M)", BitRate1_5M_R, BitRate720P_W, BitRate720P_H, 192, "720P"),
                                                new BitRateST("720P(1M)", BitRate1M_R, BitRate720P_W, BitRate720P_H, 128, "720P"),
                                                new BitRateST("540P(1M)", BitRate1M_R, BitRate540P_W, BitRate540P_H, 128, "540P"),
                                                new BitRateST("540P(700k)", BitRate700K_R, BitRate540P_W, BitRate540P_H, 88, "540P"),
                                                new BitRateST("540P(550k)", BitRate550K_R, BitRate540P_W, BitRate540P_H, 70, "540P"),
    };
  /**
   * Index of "540P(1M)", the first 540P entry in bitRateSTs.
   */
  public static final int START_POS_IN_ARRAY_540P = 2;

  // 一些消息.
  static final int MSG_START_SUCCESS = 1;
  static final int MSG_START_FAILED = 2;
  static final int MSG_SEND_FAILED = 3;
  static final int MSG_SEND_SUCCESS = 4;
  static final int MSG_AUTO_RECONNECT = 5;
  static final int MSG_OPEN_CAMERA_FAIL = 6;
  static final int MSG_OPEN_MIC_FAIL = 7;

  // 队列大小, 帮助丢弃来不及处理的数据缓存.
  /** 声音编码队列缓存帧数. */
  static final int CFG_PCM_QUEUE_SIZE = 20;
  static final int CFG_SEND_AQUEUE_SIZE = 50;
  static final int CFG_SEND_VQUEUE_SIZE = 25;


  /**
   * Asset file names for fonts and overlay images.
   */
  public static final String FN_MISO_LIGHT = "miso-light.otf";
  public static final String FN_MISO_BOLD = "miso-bold.otf";
  public static final String FN_MISO = "miso.otf";

  public static final String FN_PINGFANG = "PingFang.ttf";

  public static final String FN_SCOREPANEL = "scorePanel.png";
  public static final String FN_LIVE_LOGO = "livelogo.png";
  public static final String FN_BLACK_BG = "blackBackground.png";
  public static final String CONVERT_NAME = "convert";
}
