/*
 * Creates the control center, exposing the CtrlCenter implementation only as ICtrlCenter.
 */
package com.ixreren.liverecord.bll;

import com.ixreren.liverecord.module.Param;

public class CtrlCenterFactory {

    public static ICtrlCenter newCtrlCenter(Param param, ILiveCaptureView view) {
        return new CtrlCenter(param, view);
    }

}
