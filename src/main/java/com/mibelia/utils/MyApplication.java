/*
 * Process startup. onCreate stores the application context, loads the saved token into
 * Constants.SECRET_KEY and copies the bundled dictionary database on first run. It then starts a
 * background load of the pinyin-to-word model into the shared PTW instance and seeds a default
 * list of common symbols once. One-time steps are guarded by boolean flags in
 * SharedPreferencesUtils under keys from Constants.
 */
package com.mibelia.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.mibelia.pinyin.py.PinyinTokenizer;
import com.mibelia.pinyin.wd.PinyinToWord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Shared across the app and filled on a background thread by pinYinInit. onCreate does not
     * wait for that thread to finish.
     */
    public static final PinyinToWord PTW = new PinyinToWord();
    public static final PinyinTokenizer TOKENIZER = new PinyinTokenizer();

    //数据库的名字
    private static final String DB_NAME = "dict.db";

    private static String FILE_PATH_ROOT;
    private String[] commonlyUseds = {"＃", "；", "％", "＊", "~","-", ",", ":", "*", "?", "，", "。", "？", "！", "～", "、", "：", "!", "_", "#", "/", "=", "+", "﹉", "&", "^", ";", "%", "…"};
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because insertCommonlySymbol and pinYinInit read the context field.
        context = getApplicationContext();
        Constants.SECRET_KEY = (String) SPUtils.get(context, "token", "");
        // 初始化数据库
        copyDbFile(this, DB_NAME);
        pinYinInit();
        insertCommonlySymbol();
    }
    private void insertCommonlySymbol(){
        // Returns early once the flag is set, so the defaults are written only on first launch and
        // later changes to the stored list are kept.
        if ((boolean) SharedPreferencesUtils.getParam(context, Constants.IS_FIRST_INSERT_COMMONLY_USED, false))
                return;
        List<String> strings =new ArrayList<String>();
            for (int i =0;i<commonlyUseds.length;i++){
                strings.add(commonlyUseds[i]);
            }
        // The list is stored through SPUtils, while its flag goes through SharedPreferencesUtils.
        SPUtils.setDataList(context,"commonlyUseds",strings);
        SharedPreferencesUtils.setParam(context,Constants.IS_FIRST_INSERT_COMMONLY_USED,true);
    }
    /**
     * 拷贝数据库文件
     *
     * @param context
     * @param dbName  数据库名
     */

    public static void copyDbFile(Context context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        // The copy runs only while the flag is false. The flag is set only after every byte is
        // written and flushed, so a failed copy is tried again on the next start.
        if (!(boolean) SharedPreferencesUtils.getParam(context, Constants.COPY_SUCCESS_DB, false)) {
            // 使用我们的输入流，输出流 数据库文件
            InputStream is=null;
            FileOutputStream fos=null;
            try {
                is = context.getAssets().open(dbName);
                // Overwrites any existing file at the database path.
                fos = new FileOutputStream(dbFile);
                byte[] bys = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1.
                while ((len = is.read(bys)) != -1) {
                    fos.write(bys, 0, len);
                }
                fos.flush();
                SharedPreferencesUtils.setParam(context,Constants.COPY_SUCCESS_DB,true);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static String getLocalVersionName(Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package lookup fails.
        return localVersion;
    }
    private void pinYinInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If opening or reading the asset throws, the error is printed and init still
                    // runs.
                    PTW.load(context.getAssets().open("ptw.m"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PTW.init();
                Log.e("jj", "加载完成！！！");
            }
        }).start();
    }
    /**序列化语料**/
    private void corpusSerialize(){
        FILE_PATH_ROOT = getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath();

        // Training and saving are skipped once the corpus flag is set.
        Object isSerialize =SharedPreferencesUtils.getParam(context,Constants.COPY_SUCCESS_CORPUS,false);
        if ((boolean) isSerialize) return;
         String[] corpusFiles = null;
        try {
            corpusFiles = getAssets().list("corpus");
            for (String corpusFile : corpusFiles) {
            // Each file listed in the corpus folder is read as a classpath resource under
            // /assets/corpus and fed to PTW in listing order.
            InputStream in = this.getClass().getResourceAsStream(
                    "/assets/corpus/" + corpusFile);
            PTW.trainFormInputStream(in);
             }
        } catch (IOException e) {
            e.printStackTrace();
        }

        PTW.save(FILE_PATH_ROOT+"/ptw.m");
        Log.e("jj", "序列化完成！！!");
        // Reached after the save even when listing the assets threw, so the flag records the
        // attempt as done.
        SharedPreferencesUtils.setParam(context,Constants.COPY_SUCCESS_CORPUS,true);
    }
    /**
     * Assigned in onCreate and null before that.
     */
    private Context context;
}
