/*
 * Writes a string to a file path through a lazily created singleton, replacing any earlier content
 * of that file.
 */
package com.ixvodor.wewinprinter_utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;

public class ixvodorPrinterFileHelper
{
    private ixvodorPrinterFileHelper()
    {
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static ixvodorPrinterFileHelper instance;

    /**
     * 获取单例实例
     */
    public static ixvodorPrinterFileHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (ixvodorPrinterFileHelper.class)
            {
                if (instance == null)
                {
                    instance = new ixvodorPrinterFileHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 写字符串到文件中
     *
     * @param fileName 生成的文件路径
     * @param data     文件内容
     */
    public void writeStringToFile(String fileName, String data)
    {
        // A null or empty path or content does nothing.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(data))
        {
            return;
        }
        FileWriter fw = null;
        try
        {
            File file = new File(fileName);
            // Any existing file is deleted and recreated, so the file ends up holding only data.
            // If deleting or creating fails, the method returns without writing.
            if (file.exists())
            {
                if (!file.delete())
                {
                    return;
                }
            }
            if (!file.createNewFile())
            {
                return;
            }
            // Append mode is used on a freshly created, empty file, so the result is the same as
            // overwriting.
            fw = new FileWriter(file, true);
            fw.write(data);
        }
        catch (Exception e)
        {
            // Failures are printed to standard output, not thrown, so callers cannot tell whether
            // the write succeeded.
            System.out.println("生成文件失败，原因：" + e.getMessage());
        }
        finally
        {
            try
            {
                // fw is null after an early return or a failed open, so only a writer that was
                // opened is flushed and closed.
                if (fw != null)
                {
                    fw.flush();
                    fw.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
