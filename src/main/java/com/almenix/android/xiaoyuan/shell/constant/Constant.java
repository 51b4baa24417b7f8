/*
 * Holds the privacy, terms-of-service and feedback page addresses as mutable static strings for
 * other screens to read.
 */
package com.almenix.android.xiaoyuan.shell.constant;

public class Constant {
    //隐私地址
    public static String privacyUrl = "http://web.example/app/privacy.html";
    //服务条款地址
    public static String serviceUrl = "http://web.example/app/service.html";
    //意见反馈地址
    public static String feedbackUrl = "http://api.example/msg/index";
}
