/*
 * Parsing and casting helpers that return defaults instead of throwing.
 */
package com.ixreren.liverecord.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型解析，安全处理，防止崩溃
 */
public class SafeUtil {

    /**
     * 避免java泛型中强制类型转换的安全方法
     * @param data
     * @param <T>
     * @return
     */
    public static <T> T cast(Object data){
        if(data==null){
            return null;
        }
        // Unchecked cast: a wrong type is not caught here and fails later, where the result is
        // used as T.
        return (T)data;
    }

    /**
     * 几乎不会抛出异常的int类型解析，默认0
     * @param intStr
     * @return
     */
    public static int tryParseToInt(String intStr){
        int result=0;
        try{
            // Any failure, including null or text such as "12.5", is logged and returns 0, so 0
            // also signals failure.
            result = Integer.parseInt(intStr);
        }catch (Exception e){
            Log.e("CommonUtil","tryParseToInt:"+intStr+" exception");
        }
        return result;
    }

    /**
     * 几乎不会抛出异常的float类型解析，默认0
     * @param floatStr
     * @return
     */
    public static float tryParseToFloat(String floatStr){
        float result=0;
        try{
            // null, empty or non-numeric text is logged and yields 0.
            result = Float.parseFloat(floatStr);
        }catch (Exception e){
            Log.e("CommonUtil","tryParseToFloat:"+floatStr+" exception");
        }
        return result;
    }


    public static <T> ArrayList<T> toArrayList(List<T> list) {
        // Returns the same list when it is already an ArrayList, so changes through the result
        // reach the caller's list. Otherwise it returns a copy.
        return (list instanceof ArrayList) ? (ArrayList) list : new ArrayList(list);
    }
}
