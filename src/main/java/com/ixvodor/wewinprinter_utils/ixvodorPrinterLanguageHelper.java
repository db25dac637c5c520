/*
 * Holds the key-to-text table for messages in one language, read from a .lng resource file under
 * the library's resource package. The singleton loads the table once in its constructor, choosing
 * the file from the device locale, and setShowLanguageType picks a language explicitly and reloads
 * at once. Loading clears and refills the same map object that getResourceString hands out, so
 * callers holding it see the new texts after each reload. A resource that can't be found or read
 * leaves the previous texts in place.
 */
package com.ixvodor.wewinprinter_utils;

import android.os.Build;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class ixvodorPrinterLanguageHelper
{
    private volatile static ixvodorPrinterLanguageHelper instance;

    //要显示的语言
    private ixvodorPrinterOperateAPI.LanguageType showLanguageType = ixvodorPrinterOperateAPI.LanguageType.Default;
    /**
     * Keyed by the text before the first '|' on each resource line, and replaced in place on every
     * successful load.
     */
    private HashMap<String, String> resourceString;

    private ixvodorPrinterLanguageHelper()
    {
        // The map must exist before loadLanguageResource runs, since loading clears and fills it.
        resourceString = new HashMap<String, String>();
        loadLanguageResource();
    }

    /**
     * 获取单例实例
     */
    public static ixvodorPrinterLanguageHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (ixvodorPrinterLanguageHelper.class)
            {
                if (instance == null)
                {
                    instance = new ixvodorPrinterLanguageHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取语言标记（最后一节为大写的国家码，中间横线连接）
     */
    private String getLanguageTag()
    {
        // Builds a tag such as "zh-CN" only for Chinese with CN, TW or HK and for Portuguese with
        // BR or PT. Any other locale gives the bare language code, so zh_SG gives "zh" and en_US
        // gives "en".
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        //国家码统一小写规则（参考）
        country = country.toLowerCase(Locale.US);
        if ("zh".equals(language))
        {
            switch (country)
            {
                case "cn":
                    language = "zh-CN";
                    break;
                case "tw":
                    language = "zh-TW";
                    break;
                case "hk":
                    language = "zh-HK";
                    break;
            }
        }
        else if ("pt".equals(language))
        {
            if ("br".equals(country))
            {
                language = "pt-BR";
            }
            else if ("pt".equals(country))
            {
                language = "pt-PT";
            }
        }
        return language;
    }

    /**
     * 判断是否中文
     *
     * @return 返回是否中文（true:是中文，false:不是中文）
     */
    private boolean isChinese()
    {
        String language = getLanguageTag();
        // Only the three exact tags count. A zh locale with another country, which gives "zh", is
        // therefore not treated as Chinese and later falls through to the English file.
        return language != null && (language.trim().equals("zh-CN") ||
                language.trim().equals("zh-TW") ||
                language.trim().equals("zh-HK"));
    }

    /**
     * 判断是否繁体中文
     *
     * @return 返回是否繁体中文（true:是中文繁体，false:不是中文繁体）
     */
    private boolean isTraditionalChinese()
    {
        // True for Taiwan and Hong Kong locales, which select the traditional Chinese file.
        return getLanguageTag() != null && (getLanguageTag().trim().equals("zh-TW") ||
                getLanguageTag().trim().equals("zh-HK"));
    }

    /**
     * 加载日志语言文件
     */
    private void loadLanguageResource()
    {
        // Simplified Chinese is the starting choice and stays selected when the locale is zh-CN;
        // every other path overwrites it.
        String language = "language_simplified_chinese.lng";
        // Default follows the device locale, and any other type picks the file named for it.
        if (getShowLanguageType() == ixvodorPrinterOperateAPI.LanguageType.Default)
        {
            if (isChinese())
            {
                if (isTraditionalChinese())
                {
                    language = "language_traditional_chinese.lng";
                }
            }
            else
            {
                Locale locale = Locale.getDefault();
                if (locale.getLanguage().equals(Locale.JAPAN.getLanguage()))
                {
                    language = "language_japanese.lng";
                }
                else if (locale.getLanguage().equals(Locale.KOREA.getLanguage()))
                {
                    language = "language_korea.lng";
                }
                else
                {
                    language = "language_english.lng";
                }
            }
        }
        else
        {
            //按照设置的类型显示
            switch (getShowLanguageType())
            {
                case Japanese:
                    language = "language_japanese.lng";
                    break;
                case Korea:
                    language = "language_korea.lng";
                    break;
                // default selects English for any type without its own case, and its place among
                // the cases does not change which case matches.
                default:
                    language = "language_english.lng";
                    break;
                case Chinese_Simplified:
                    language = "language_simplified_chinese.lng";
                    break;
                case Chinese_Traditional:
                    language = "language_traditional_chinese.lng";
                    break;
            }
        }
        BufferedReader reader = null;
        InputStreamReader isReader = null;
        try
        {
            // The resource is first looked up through the class. If it is absent, the class loader
            // is tried with the same path, and if that also finds nothing the method returns
            // before clearing, which keeps the previous table.
            InputStream is = getClass().getResourceAsStream("/com/ixvodor/wewinprinter_resource/" + language);
            if (is == null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    is = Objects.requireNonNull(this.getClass().getClassLoader())
                            .getResourceAsStream("/com/ixvodor/wewinprinter_resource/" + language);
                }
                else
                {
                    if (this.getClass().getClassLoader() != null)
                    {
                        is = this.getClass().getClassLoader()
                                .getResourceAsStream("/com/ixvodor/wewinprinter_resource/" + language);
                    }
                    else
                    {
                        // With no class loader there is nowhere else to look, so the old table is
                        // kept.
                        return;
                    }
                }
                if (is == null)
                {
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                isReader = new InputStreamReader(is, StandardCharsets.UTF_8);
            }
            else
            {
                isReader = new InputStreamReader(is, "utf-8");
            }
            reader = new BufferedReader(isReader);
            StringBuilder sb = new StringBuilder();
            String readLine;
            // Lines are rejoined with "\n", so both "\r\n" and "\n" line endings in the file end
            // up as plain "\n".
            while ((readLine = reader.readLine()) != null)
            {
                sb.append(readLine).append("\n");
            }
            // split drops trailing empty strings, but an empty line in the middle stays and is
            // skipped below.
            String[] strings = sb.toString().split("\n");
            //每行格式：键|内容
            resourceString.clear();
            for (String str : strings)
            {
                // Splitting with limit 2 cuts only at the first '|', so "title|A|B" gives key
                // "title" and value "A|B". A later line with the same key overwrites the earlier
                // one.
                String[] parts = str.split("\\|", 2);
                // A line with no '|' gives a one-element array and is skipped.
                if (parts.length < 2)
                {
                    continue;
                }
                String key = parts[0];
                String value = parts[1];
                resourceString.put(key, value);
            }
        }
        catch (IOException e)
        {
            // Read errors are only printed. Because the table is cleared only after all lines are
            // read, the previous texts remain.
            e.printStackTrace();
        }
        finally
        {
            // Each close has its own try, so a failure closing the reader still lets isReader be
            // closed.
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                if (isReader != null)
                {
                    isReader.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live map, not a copy, and that map is cleared and refilled when the language
     * changes.
     */
    public HashMap<String, String> getResourceString()
    {
        return resourceString;
    }

    public ixvodorPrinterOperateAPI.LanguageType getShowLanguageType()
    {
        return showLanguageType;
    }

    public void setShowLanguageType(ixvodorPrinterOperateAPI.LanguageType showLanguageType)
    {
        // The new type takes effect right away, because the table is reloaded before the method
        // returns.
        this.showLanguageType = showLanguageType;
        loadLanguageResource();
    }
}
