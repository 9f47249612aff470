/*
 * Keeps the last capacity target values in a ring buffer with a running sum, so getValue returns
 * their integer average without rescanning.
 */
package com.ixreren.liverecord.core;

/**
 * 计算最近 capacity 个 <T> 的目标值平均数
 */
public class FreqMonitor<T extends TargetValue> {
    private int[] targetValues;

    private int capacity;
    private int index;
    private int size;
    private int value;

    public FreqMonitor(int capacity){
        setCapacity(capacity);
    }

    public void setCapacity(int capacity){
        if(capacity<=0){
            throw new IllegalArgumentException("capacity must  is equal or greater than 0");
        }

        this.capacity = capacity;
        targetValues = new int[capacity];

        value = 0;
        size = 0;
        index = 0;
    }

    public void put(T t){
        if(size == capacity){
            // Once full, the oldest entry at index leaves the sum: 10, 20, 30 (sum 60) plus a put
            // of 40 gives sum 90 and average 30.
            value -= targetValues[index];
            targetValues[index] = t.targetValue();
            value += t.targetValue();
        }else{
            targetValues[index] = t.targetValue();
            value += t.targetValue();
            size++;
        }
        index++;
        if(index == capacity){
            index = 0;
        }
    }

    public int getValue(){
        // size is 0 before the first put, including right after setCapacity, so this division then
        // throws ArithmeticException.
        return value/size;
    }
}
