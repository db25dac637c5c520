/*
 * Fills the fields of a class with strings from a ResourceBundle by matching each declared field
 * name against the bundle keys. initialize loads the bundle, tries several spellings of each field
 * name, repairs the text through toText and writes the trimmed value with reflection. Fields
 * without a matching key keep their current value. Any other failure is logged and rethrown.
 */
package com.ai.ipu.basic.file;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleUtil {
    protected static final transient ILogger log = IpuLoggerFactory.createLogger(ResourceBundleUtil.class);

    /**
     * 用资源文件中的值给类的静态字段赋值
     *
     * @param bundleName
     *            资源文件名
     * @param ResourcesClass
     *            需要赋值的类
     * @throws Exception
     */
    public static void initialize(String bundleName, Class<?> ResourcesClass)
            throws Exception {
        // A null locale makes the other overload use the default locale.
        initialize(bundleName, null, ResourcesClass);
    }

    /**
     * 用资源文件中的值给类的静态字段赋值
     *
     * @param bundleName
     *            资源文件名
     * @param locale
     *            语言环境，为空时使用默认
     * @param resourcesClass
     *            需要赋值的类
     * @throws Exception
     */
    public static void initialize(String bundleName, Locale locale,
            Class<?> resourcesClass) throws Exception {
        try {
            ResourceBundle bundle = null;
            if (locale == null) {
                bundle = ResourceBundle.getBundle(bundleName);
            } else {
                bundle = ResourceBundle.getBundle(bundleName, locale);
            }
            // getDeclaredFields covers only fields declared in this class, not inherited ones.
            // Field.set is given the class as its target, which the runtime ignores for static
            // fields.
            Field[] fields = resourcesClass.getDeclaredFields();
            String curValues = null;
            for (Field curField : fields) {
                curField.setAccessible(true);
                try{
                    // Older runtimes decode property text as ISO-8859-1. Re-encoding those bytes and
                    // decoding them as UTF-8 recovers UTF-8 text written in the file.
                    curValues = toText(bundle.getString(curField.getName()));
                }catch (MissingResourceException e){
                    //过滤出异常，进行下一个动作
                }
                // Keys are tried in a fixed order and the first hit wins: for a field DB_URL the
                // order is DB_URL, DB.URL, db_url, then db.url.
                if (curValues == null) {
                    try {
                        curValues = toText(bundle.getString(
                                curField.getName().replace("_", ".")));
                    } catch (MissingResourceException e) {
                        //过滤出异常，进行下一个动作
                    }
                }
                if (curValues == null) {
                    try {
                        curValues = toText(bundle.getString(
                                curField.getName().toLowerCase()));
                    } catch (MissingResourceException e) {
                        //过滤出异常，进行下一个动作
                    }
                }
                if (curValues == null) {
                    try {
                        curValues = toText(bundle.getString(
                                curField.getName().toLowerCase()
                                        .replace("_", ".")));
                    } catch (MissingResourceException e) {
                        //过滤出异常，进行下一个动作
                    }
                }
                if (curValues != null) {
                    curField.set(resourcesClass, curValues.trim());
                    // curValues is declared outside the loop, so clearing it stops a value from
                    // carrying over to the next field.
                    curValues = null;
                }
            }
        } catch (Exception e) {
            // Errors from getBundle, such as a missing bundle, and from Field.set end up here.
            log.error("ResourceBundleUtil error:"+e.getMessage());
            throw e;
        }
    }

    // Text that is not valid UTF-8 when read back as ISO-8859-1 bytes was already decoded.
    private static String toText(String value) {
        // A character outside ISO-8859-1 shows the string was already decoded correctly, so it is
        // returned unchanged.
        if (!StandardCharsets.ISO_8859_1.newEncoder().canEncode(value)) {
            return value;
        }
        try {
            // The fresh decoder reports malformed input instead of replacing it. So Ã© (bytes C3
            // A9) becomes é, while a lone é (byte E9) is not valid UTF-8 and is kept as it is.
            return StandardCharsets.UTF_8.newDecoder()
                    .decode(ByteBuffer.wrap(value.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return value;
        }
    }
}
