/*
 * Small Android helpers: one resolves the application-level Context from any Context, and one
 * checks that a string holds only digits and dots.
 */
package com.ixvodor.wewinprinter_utils;

import android.app.Application;
import android.content.Context;

import java.util.regex.Pattern;

public class ixvodorPrinterCommonUtil
{
    /**
     * 给定一个Context，如果是Application则直接返回，否则返回该Context关联的Application
     */
    public static Context getApplicationContext(Context context)
    {
        Context applicationContext = null;
        if (context != null)
        {
            // An Application is returned as is, and any other Context is asked for its application
            // context. Null input or a thrown exception gives null.
            if (context instanceof Application)
            {
                applicationContext = context;
            }
            else
            {
                try
                {
                    applicationContext = context.getApplicationContext();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return applicationContext;
    }

    /**
     * 判断是否数字
     *
     * @param str 需要判断的字符串
     * @return 返回是否数字（true:是数字，false：不是数字）
     */
    public static boolean isNumeric(String str)
    {
        if (str == null || str.equals(""))
        {
            return false;
        }
        // Each character must match [0-9.], so "12.5" and also "1.2.3" return true, while "-5" and
        // "1e3" return false.
        for (int i = 0; i < str.toCharArray().length; i++)
        {
            if (!Pattern.compile("[0-9.]*").matcher("" + str.toCharArray()[i]).matches())
            {
                return false;
            }
        }
        return true;
    }
}
