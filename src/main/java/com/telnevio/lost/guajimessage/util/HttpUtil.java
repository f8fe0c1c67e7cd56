/*
 * Holds the content list and content endpoints, a list id and two pay-related endpoints as static
 * fields. None of the fields is final, so other code can reassign them at runtime.
 */
package com.telnevio.lost.guajimessage.util;

public class HttpUtil {
    public static  String LIST_URL= "http://content.example/index.php/Api-getList";
    public static  String CONTENT_URL= "http://content.example/index.php/Api-getContent";
    public static String LIST_ID = "212";
    public static  String URL_HEAD = "http://content.example/";
    public static  String CHECK_URL = "http://testapp.pay.example/Home/Index/getCodeByImei/";
    public static String PAY_URL="http://testapp.pay.example/Home/Index/getCode";
}
