/*
 * Declares named integer codes, two sizes and two strings as constants in one interface, so a
 * class in this package that implements it can use them without qualification.
 */
package com.baidu.location;

import android.os.Environment;

/**
 * Every field here is implicitly public, static and final; all but H are compile-time constants,
 * so code that uses them compiles the values in rather than reading them at run time.
 */
interface au {
    public final static int byte_ = 1;
    public final static int for_ = 2;
    public final static int c_2 = 0;
    public final static int int_ = 111;
    public final static int long_ = 202;
    public final static int try_ = 92;
    public final static int b = 204;
    public final static int do_ = 25;
    public final static int char_ = 26;
    public final static int A = 55;
    public final static int B = 51;
    public final static int C = 53;
    public final static int y = 56;
    public final static int L = 61;
    public final static int r_2 = 63;
    public final static int t_2 = 62;
    public final static int v_2 = 71;
    public final static int G = 65;
    public final static int M = 64;
    public final static int i_2 = 206;
    public final static int d_3 = 42;
    public final static int e_2 = 52;
    public final static int f_2 = 110;
    public final static int if_ = 203;
    public final static int k_2 = 101;
    public final static int m_2 = 28;
    public final static int I = 207;
    public final static int q_2 = 4;
    public final static int l = 57;
    public final static int case_ = 43;
    public final static int g = 31;
    public final static int z = 54;
    public final static int J = 21;
    public final static int void_ = 24;
    public final static int O = 205;
    public final static int new_ = 208;
    public final static int j_2 = 3;
    public final static int p_2 = 15;
    public final static int D = 13;
    public final static int o_2 = 27;
    public final static int u = 91;
    public final static int x_2 = 81;
    public final static int w_2 = 41;
    public final static int else_ = 12;
    public final static int P = 11;
    public final static int s_2 = 201;
    public final static int F = 22;
    public final static int goto_ = 14;
    public final static int n = 23;
    /**
     * K holds 1, the same value as byte_, so a value of 1 alone cannot tell these two constants
     * apart.
     */
    public final static int K = 1;
    public final static int N = 5120;
    public final static int E = 12000;
    public final static String h_2 = "baidu_location_service";
    /**
     * H is not a compile-time constant. It is computed once, when the interface is first
     * initialized, from the external storage path at that moment plus "/baidu/tempdata", and it
     * does not follow later changes to that path.
     */
    public final static String H = Environment
	    .getExternalStorageDirectory().getPath() + "/baidu/tempdata";
}
