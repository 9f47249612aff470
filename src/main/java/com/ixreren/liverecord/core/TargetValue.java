/*
 * Immutable holder for one int, fixed at construction and read through targetValue.
 */
package com.ixreren.liverecord.core;

/**
 * 需要修改值的对象包装类
 */

public class TargetValue {

    public TargetValue(int value) {
        this.value = value;
    }
    /**
     * 返回目标值
     */
    public int targetValue() {
        return value;
    }

    /** 目标值， 不应该在外部修改 */
    private final int value;

}
