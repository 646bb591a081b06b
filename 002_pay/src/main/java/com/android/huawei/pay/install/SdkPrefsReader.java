package com.android.huawei.pay.install;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取 SDK 保存在 SharedPreferences 中的配置值
 */
public class SdkPrefsReader {

    public static final String simpleName = SdkPrefsReader.class.getSimpleName();


    /**
     * 从 SharedPreferences "initHuaweiPaySdk" 里面读取int的参数
     * @param context 安卓上下文
     * @param keyName 关键字
     * @return 值，不存在默认-10
     */
    public static int getPrefsInt(Context context, String keyName) {
        SharedPreferences preferences = context.getSharedPreferences(
                "initHuaweiPaySdk", Context.MODE_PRIVATE);
        // Returns -10 when the key is absent. A value stored under another type makes getInt throw
        // ClassCastException.
        return preferences.getInt(keyName, -10);
    }
}
