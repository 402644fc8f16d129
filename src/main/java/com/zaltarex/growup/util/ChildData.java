package com.zaltarex.growup.util;

/**
 * 身高、体重相关运算的工具类，由本地库实现。
 */
public class ChildData {
    /* data type */
    public static final int DATA_TYPE_HEIGHT = 2;
    /**
     * These values are passed unchanged as the int arguments of the native methods.
     */
    public static final int DATA_TYPE_WEIGHT = 3;
    /* sex */
    public static final int SEX_BOY = 0;
    public static final int SEX_GIRL = 1;

    /**
     * 加载本地库
     */
    static {
        // Runs once, when the class is first used. If the library cannot be found, that first use
        // throws UnsatisfiedLinkError.
        System.loadLibrary("ChildData");
    }
    
    /**
     * @param sex SEX_BOY 或 SEX_GIRL
     * @param type DATA_TYPE_HEIGHT 或 DATA_TYPE_WEIGHT
     */
    public static native double getChildDataByScale(double age, double data, int sex, int type);
    
    /**
     * @param sex SEX_BOY 或 SEX_GIRL
     * @param type DATA_TYPE_HEIGHT 或 DATA_TYPE_WEIGHT
     */
    public static native double getChildScaleByData(double age, double percentage, int sex, int type);
    
    /**
     * 根据父母的身高，预估儿女成年后的身高。
     * @param fatherHeight 父亲的身高
     * @param motherHeight 母亲的身高
     * @param sex 孩子的性别
     */
    public static native double getFutureHeight(double fatherHeight, double motherHeight, int sex);
}
