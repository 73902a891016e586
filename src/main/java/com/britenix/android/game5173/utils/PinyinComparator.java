package com.britenix.android.game5173.utils;

import java.util.Comparator;

import net.b.a.a.a_2;
import net.b.a.a.b_2;
import net.b.a.a.c_2;
import net.b.a.a.d_2;

/**
 * 中文转拼音比较工具
 * 
 */
public class PinyinComparator implements Comparator<String> {
	   @Override
	    public int compare(String s1, String s2) {
	        return getPingYin(s1).compareTo(getPingYin(s2));
	    }
	    /**
	     * 获取拼音
	     */
	    public static String getPingYin(String inputString) {
	        b_2 format = new b_2();
	        format.a(a_2.b);
	        format.a(c_2.b);
	        format.a(d_2.b);
	        char[] input = inputString.trim().toCharArray();
	        String output = "";
	        
	        try {
	            for (int i = 0; i < input.length; i++) {
	                if (java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
	                    String[] temp = net.b.a.d_2.a(input[i], format);
	                    output += temp[0];
	                } else
	                    output += java.lang.Character.toString(input[i]);
	            }
	        } catch (net.b.a.a.a.a_2 e) {
	            e.printStackTrace();
	        }
	        return output;
	    }

	   
}
