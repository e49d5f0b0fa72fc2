package com.dorlevik.rssdk.utils;

import android.content.Context;
import android.text.TextUtils;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * Pinyin initials of Chinese text, over pinyin4j's table.
 */
public class PinyinHelper {
    private static PinyinHelper sInstance;
    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * The context is not needed by the table; it is accepted for the callers' form.
     */
    public static synchronized PinyinHelper getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new PinyinHelper();
        }
        return sInstance;
    }

    /**
     * One upper-case letter per character: the initial of a Chinese character's first reading,
     * the letter itself for A-Z/a-z, and "#" for anything else. Null or empty input gives null.
     */
    public String getFirstPinyins(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                sb.append(String.valueOf(c).toUpperCase(Locale.ROOT));
                continue;
            }
            String[] pinyins = null;
            try {
                pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            if (null != pinyins && pinyins.length > 0 && !TextUtils.isEmpty(pinyins[0])) {
                sb.append(pinyins[0].charAt(0));
            } else {
                sb.append('#');
            }
        }
        return sb.toString();
    }
}
