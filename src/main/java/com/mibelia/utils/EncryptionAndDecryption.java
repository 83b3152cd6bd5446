/*
 * Toggles the whole text of the current input field between plain and shifted form. encryption
 * reads the field, clears it and returns either the decoded text or the encoded text with the
 * marker in front. Encoding adds key to every char, and decoding subtracts it.
 */
package com.mibelia.utils;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

public class EncryptionAndDecryption {
    //偏移量
    private static int key = 26;
    public  static  String encryText = "[!#DWX]";
    public static String encryption(final InputConnection ic){
        ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
        // When the field cannot be read or is empty, nothing is deleted and an empty string is
        // returned.
        if (extracted==null||TextUtils.isEmpty(extracted.text))
            return "";
        // Deleting the full length both before and after the cursor clears the whole field
        // wherever the cursor sits. The caller must then commit the returned string.
        ic.deleteSurroundingText(extracted.text.length(),extracted.text.length());
                String encryStr = "";
                // Only text longer than the marker that starts with it is decoded. Anything else,
                // including the marker on its own, is encoded.
                if(extracted.text.length()>encryText.length()&&extracted.text.subSequence(0,encryText.length()).equals(encryText)){
                    String text = String.valueOf(extracted.text.subSequence(encryText.length(), extracted.text.length()));
                    encryStr =   decryptionStr(new StringBuffer(text));
                }else {
                    encryStr = encryText+encryptionStr(new StringBuffer(extracted.text));
                }
                return  encryStr;
    }
    /**
     * 加密
     * @param str  加密字符串
     * @return  加密字符串解析后字符串
     */
    public static String encryptionStr(StringBuffer str){
        StringBuffer sb = new StringBuffer("");
        String str1 = str.toString();
        //空格先替换为★，再逐个字符偏移，支持中文加密
        char[] split = str1.replace(" ","★").toCharArray();
        char[] strcur = new char[split.length];

        //对每个字符的编码加上偏移量
        //加密和解密的策略需保持一致
        for (int i=0 ; i<split.length ; i++){
            // Example with key 26: 'a' (97) becomes '{' (123). A space first becomes ★, and then ★
            // plus 26.
            strcur[i] = (char) (split[i] + key);
            sb.append((strcur[i]));
        }

        return sb.toString();
    }
    /**
     * 解密
     * @param str  解密字符串
     * @return  解密字符串解析后字符串
     */
    public static String decryptionStr(StringBuffer str){
        StringBuffer sb = new StringBuffer("");
        String str1 = str.toString();
        //注意，这里的解密是将字符减去偏移量再处理，支持中文解密
        char[] strcur = new char[str1.length()];

        for(int i = 0 ; i < strcur.length ; i++){

            strcur[i] = str1.charAt(i);
        }
        for (int i=0 ; i<strcur.length ;i++){
            //遇到★即停止解密
            if (strcur[i]=='★'){break;}
            strcur[i] = (char) (strcur[i] - key);
            sb.append((strcur[i]));
        }
        // Encoded spaces shift back to ★ and are turned into spaces here.
        return sb.toString().replace("★", " ");
    }
}
