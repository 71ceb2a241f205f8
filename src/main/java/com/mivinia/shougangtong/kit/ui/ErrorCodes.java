/*
 * Holds integer constants, each named CODE_ followed by its own value, for callers to use as error
 * prompt codes. The values are all distinct and loosely grouped by tens, but they are not declared
 * in numeric order and leave gaps such as 44, 77 to 79 and 94.
 */
package com.mivinia.shougangtong.kit.ui;

/**
 * 错误提示码
 */
public class ErrorCodes {
    /**
     * The 70s run from 70 to 76 but are split: 74 to 76 are declared first and 70 to 73 near the
     * end.
     */
    public static final int CODE_74 = 74;
    public static final int CODE_75 = 75;
    public static final int CODE_76 = 76;
    public static final int CODE_80 = 80;
    public static final int CODE_81 = 81;
    public static final int CODE_82 = 82;
    public static final int CODE_83 = 83;
    public static final int CODE_84 = 84;
    public static final int CODE_85 = 85;
    public static final int CODE_86 = 86;
    public static final int CODE_87 = 87;
    public static final int CODE_90 = 90;
    public static final int CODE_91 = 91;
    public static final int CODE_92 = 92;
    public static final int CODE_93 = 93;
    public static final int CODE_95 = 95;

    public static final int CODE_100 = 100;

    /**
     * 0 is the lowest value here, declared after 100.
     */
    public static final int CODE_0 = 0;

    public static final int CODE_10 = 10;

    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;

    public static final int CODE_30 = 30;


    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;


    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_42 = 42;
    public static final int CODE_43 = 43;

    public static final int CODE_45 = 45;


    public static final int CODE_60 = 60;
    public static final int CODE_61 = 61;


    public static final int CODE_70 = 70;

    public static final int CODE_71 = 71;
    public static final int CODE_72 = 72;

    public static final int CODE_73 = 73;
    /**
     * The 50s group covers 50 through 56 with no gaps and is declared after the 70s.
     */
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
}
