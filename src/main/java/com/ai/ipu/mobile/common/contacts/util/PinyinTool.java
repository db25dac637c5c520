/*
 * Groups contact records into letter buckets for an indexed list. categories keys each record by
 * getFirstChar of its value and sorts every bucket with LanguageComparator. It then adds the
 * untyped records under "↑" without sorting them, and orders the keys so "↑" comes first, "#" last
 * and the rest by character. getFirstChar gives the uppercased pinyin initial for a Chinese
 * character, the uppercased letter for an ASCII letter, and "#" for anything else.
 */
package com.ai.ipu.mobile.common.contacts.util;

import com.ai.ipu.mobile.common.contacts.helper.ContactsRecord;
import com.ai.ipu.mobile.common.contacts.helper.HashList;
import com.ai.ipu.mobile.common.contacts.helper.ICategorizer;
import com.ai.ipu.mobile.common.contacts.helper.LanguageComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 联系人中文转拼音类
 */
public class PinyinTool {

    /**
     * 对于联系人的分类、排序
     */
    public static HashList<String, ContactsRecord> categories(List<ContactsRecord> mRecordList, List<ContactsRecord> mNoneTypeRecordList) {
        // 第一步：归类
        HashList<String, ContactsRecord> categories = new HashList<String, ContactsRecord>(new ICategorizer<String, ContactsRecord>() {
            @Override
            public String getType(ContactsRecord record) {
                // Record values must be non-empty, because getFirstChar reads charAt(0).
                return getFirstChar(record.getValue()); // 获取第一个中文字的拼音的首字母
            }
        });

        if (mRecordList != null) {
            for (ContactsRecord record : mRecordList) { // 如果结果不为空，就试着put进去
                categories.add(record);
            }
        }

        int typeSize = categories.typeSize();
        // 第二步：对每一个分类的中文进行正确的排序
        for (int i = 0; i < typeSize; i++) {
            // Sorting runs before the "↑" records are added, so those records keep their insertion
            // order.
            Collections.sort(categories.getValues(i), new LanguageComparator());
        }

        // 第三步：额外的分类 ↑：在微信显示的<新朋友、群聊、公众号、标签等等>

        if (mNoneTypeRecordList != null) {
            for (ContactsRecord record : mNoneTypeRecordList) { // 如果结果不为空，就试着put进去
                // Passing the key directly bypasses the categorizer, so these records never land
                // in a letter bucket.
                categories.add("↑", record);
            }
        }

        // 将所有的类型排序："↑" 排在最前，"#" 排在最后
        categories.sortType(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                char lhsFirst = lhs.charAt(0);
                char rhsFirst = rhs.charAt(0);

                // For example, ("↑","A") gives -1, ("A","#") gives -1, ("#","B") gives 1, and
                // ("C","A") gives 'C'-'A' = 2, so C sorts after A.
                if ("↑".charAt(0) == lhsFirst || "#".charAt(0) == rhsFirst) {
                    return -1;
                }

                if ("↑".charAt(0) == rhsFirst || "#".charAt(0) == lhsFirst) {
                    return 1;
                }
                return lhsFirst - rhsFirst;
            }
        });
        return categories;
    }

    /**
     * 中文转化为拼音的首字母
     *
     * @param chinese 汉字
     * @return 拼音 这里只取首字母
     */
    public static String getFirstChar(String chinese) {
        char firstChar = chinese.charAt(0);
        // pinyin4j returns lowercase readings with a tone digit, such as "zhang1". Only the first
        // reading's initial is used, and subtracting 32 turns 'z' (122) into 'Z' (90).
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(firstChar);
        String pinyin = null;
        if (pinyinArray == null) {// 如果返回空的话，说明这个不是一个汉字，可能是其他字符
            // ASCII 'a'..'z' are shifted down by 32 to uppercase, for example 'b' (98) becomes 'B'
            // (66).
            if (firstChar >= 97 && firstChar <= 122) {
                firstChar -= 32;
            }

            if (firstChar >= 65 && firstChar <= 90) {// 如果刚好是26个字母中的其中之一
                pinyin = String.valueOf(firstChar);
            } else {// 既不是中文也不是英文字母
                pinyin = "#";
            }
        } else {
            // 否则拿第一个拼音
            firstChar = (char) (pinyinArray[0].charAt(0) - 32);
            pinyin = String.valueOf(firstChar);
        }

        if (pinyin == null) { // 如果是其他的字符则归为#类。
            pinyin = "#";
        }
        return pinyin;
    }
}
