/*
 * Reads a text asset through the application context and returns its contents as one string.
 */
package com.almenix.android.xiaoyuan.shell.util;

import android.content.res.AssetManager;

import com.almenix.android.xiaoyuan.shell.MyApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetsJsonFileUtils {

    //获得json数据
    public static String getJson(String JsonFileName){

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = MyApplication.getContext().getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(JsonFileName)))) {
                String line;
                // readLine strips line breaks, so lines are joined with no separator.
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing asset, is printed and turned into an empty string.
            return "";
        }
        return stringBuilder.toString();
    }
}
