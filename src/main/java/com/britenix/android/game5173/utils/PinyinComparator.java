/*
 * Orders strings by pinyin spelling. getPingYin turns each character in U+4E00–U+9FA5 into
 * lowercase toneless pinyin via pinyin4j and keeps every other character as is, and compare sorts
 * on the converted strings.
 */
package com.britenix.android.game5173.utils;

import java.util.Comparator;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 中文转拼音比较工具
 * 
 */
public class PinyinComparator implements Comparator<String> {
	   /**
	    * Uses String.compareTo on the converted text, so different characters with equal pinyin
	    * compare as 0; null inputs throw.
	    */
	   @Override
	    public int compare(String s1, String s2) {
	        return getPingYin(s1).compareTo(getPingYin(s2));
	    }
	    /**
	     * 获取拼音
	     */
	    public static String getPingYin(String inputString) {
	        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
	        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	        // ü is written as v, so the output stays plain ASCII letters.
	        format.setVCharType(HanyuPinyinVCharType.WITH_V);
	        char[] input = inputString.trim().toCharArray();
	        String output = "";
	        
	        try {
	            for (int i = 0; i < input.length; i++) {
	                if (java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
	                    String[] temp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(input[i], format);
	                    // Only the first reading of a character with several readings is used.
	                    output += temp[0];
	                } else
	                    output += java.lang.Character.toString(input[i]);
	            }
	        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
	            e.printStackTrace();
	        }
	        // If pinyin4j rejects the format, the text built so far is returned.
	        return output;
	    }

	   
}
