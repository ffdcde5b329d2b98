/*
 * Masks sensitive strings character by character: card numbers keep their last four, names lose
 * their last character, and ID numbers lose their last ten. main runs each method on sample input
 * and prints the results.
 */
package com.weldera.jincaopan.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetBank {

    public static void main(String args[]) {
        String bank = getBank("12345678987654321");
        String name = getName("张大千");
        String name1 = getPeopleNO("110101199001011234");
        System.out.println(bank);
        System.out.println(name);
        System.out.println(name1);
    }

    /**
     * Cards of four characters or fewer come back unchanged. A 17-character number gives 13 stars
     * followed by its last four.
     */
    public static String getBank(String bank) {
        // Logs the card number masked as below: its last four only.
        Log.e("银行卡号",DataFormat.cardFormatPwd(bank, 0, 4));

        // 只显示银行卡号后四位，其余用*代替
        // 先将银行卡号转换成list
        List<String> mList = new ArrayList<String>();
        for (int i = 0; i < bank.length(); i++) {
            mList.add(bank.substring(i, i + 1));
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < mList.size(); i++) {
            if (i >= mList.size() - 4) {
                sb.append(mList.get(i));
            } else {
                sb.append("*");
            }
        }
        return sb.toString();
    }

    /**
     * A three-character name keeps its first two characters and ends in '*'. An empty name returns
     * an empty string.
     */
    public static String getName(String name) {
        List<String> mList = new ArrayList<String>();
        for (int i = 0; i < name.length(); i++) {
            mList.add(name.substring(i, i + 1));
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < mList.size(); i++) {
            if (i == mList.size() - 1) {
                sb.append("*");
            } else {
                sb.append(mList.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * An 18-character number keeps its first 8 characters. A number of ten characters or fewer
     * becomes all stars.
     */
    public static String getPeopleNO(String idNumber) {
        // 身份证号后十位用*代替
        List<String> mList = new ArrayList<String>();
        for (int i = 0; i < idNumber.length(); i++) {
            mList.add(idNumber.substring(i, i + 1));
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < mList.size(); i++) {
            if (i >= mList.size() - 10) {
                sb.append("*");
            } else {
                sb.append(mList.get(i));
            }
        }
        return sb.toString();
    }

}
