/*
 * Callback contract with six methods, each taking a word list, a string or nothing, through which
 * an implementer receives view events.
 */
package com.mibelia.ClickListener;

import java.util.List;

public interface OnMainViewChenged {
    void clickSpace(List<String> list);//点击第三行

    void refreshTopList(List<String> list);//需要刷新顶部语音输入和联想词 同时，把第三行单独刷新。因为第三行的单词是联想语句表换的。

    void refreshTopText(String s);//刷新顶部展示的文字

    void countGoldCoins();//计数

    void commitText(String s);//录入文字到输入框

    void showSmilingFace();//展示表情
}
