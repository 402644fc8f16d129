/*
 * Static string helpers for pulling out or removing digits, dumping an object's fields by
 * reflection, and regex lookups for a mobile-number pattern and URLs. Each method compiles its
 * pattern on every call and keeps no state, so the methods are independent and can be called in
 * any order.
 */
package com.zaltarex.growup.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 提取字符串中小数点之前的数字
     */
    public static String getNum(String value) {
        // Null input yields the empty string rather than null. Only the text before the first dot
        // is kept, and only when the dot is not at index 0; then every non-digit is stripped. So
        // "ab12.34" gives "12", and ".5x" keeps its dot until stripping and gives "5".
        String dest = "";
        if (value != null) {
            int i = value.indexOf(".");
            if (i > 0) {
                value = value.substring(0, i);
            }
            dest = value.replaceAll("[^0-9]", "");
        }
        return dest;
    }

    /**
     * 从字符串中截掉数字
     */
    public static String removeNum(String line){
        // Removes every digit anywhere in the string, not just a leading or trailing run, then
        // trims; "12 abc3" becomes " abc" and then "abc".
        String regEx="[0-9]";
        Pattern p=Pattern.compile(regEx);
        return p.matcher(line).replaceAll("").trim();
    }

    /**
     * 打印对象的各个属性值
     */
    public static String toString(Object obj, boolean print) {
        // Reads the fields declared by the object's own class and then by its direct superclass
        // only; deeper ancestors are not included. Each readable field adds one "name = value"
        // line. A field whose read throws gets a stack trace and is left out, while the remaining
        // fields are still read.
        String printStr = "";
        if (obj == null) {
            printStr = "打印的对象为 null";
        } else {
            try {
                Class<? extends Object> cls = obj.getClass();
                //获取对象的类

                Field[] fields = cls.getDeclaredFields();
                //获取对象的所有属性

                for (Field field : fields) {
                    // Access is opened first so that Field.get can read private fields in the loop
                    // below.
                    field.setAccessible(true);
                    //设置这些属性是可以访问的

                }

                for (Field field : fields) {
                    try {
                        if (print) {
                            System.out.println(field.getName() + " = " + field.get(obj));
                        }
                        printStr += field.getName() + " = " + field.get(obj) + "\n";
                        //取得每次的值

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                fields = cls.getSuperclass().getDeclaredFields();
                //获取对象的所有父类的属性

                for (Field field : fields) {
                    field.setAccessible(true);
                    //设置这些属性是可以访问的

                }

                for (Field field : fields) {
                    try {
                        if (print) {
                            System.out.println(field.getName() + " = " + field.get(obj));
                        }
                        printStr += field.getName() + " = " + field.get(obj) + "\n";
                        //取得每次的值

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return printStr;
    }

    /**
     * 查找字符串中 与正则表达式匹配的字符
     */
    public static String findByRegex(String content, String reg) {
        // Returns only the first match of reg in content, or null when there is none; reg is
        // compiled here, so it must be a valid regex.
        Pattern pattern = Pattern.compile(reg);
        Matcher macther = pattern.matcher(content);
        if (macther.find()) {
            String r = macther.group();
            return r;
        } else {
            return null;
        }
    }


    private static final String URL_REGEX = "(http:\\/\\/|ftp:\\/\\/|https:\\/\\/|www.)[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
    /**
     * Accepts exactly eleven digits: a 1, then 3, 5, 7 or 8, then nine more digits. The anchors
     * make the whole trimmed input match, not just a part of it.
     */
    private static final String PHONE_NUMBER_REGEX = "^1[3578]\\d{9}$";

    /**
     * 手机号码验证
     */
    public static boolean isPhoneNumber(String phone) {
        Pattern pattern = Pattern.compile(PHONE_NUMBER_REGEX);
        Matcher macther = pattern.matcher(phone.trim());
        return macther.find();
    }

    /**
     * Collects every non-overlapping URL_REGEX match in order of appearance. It returns null, not
     * an empty list, when nothing matches, so callers must check for null.
     */
    public static ArrayList<String> findUrl(String source) {
        String newStr = new String(source).replaceAll("[\u4e00-\u9fa5]", " ");
        Pattern pattern = Pattern.compile(URL_REGEX);
        Matcher macther = pattern.matcher(newStr);
        ArrayList<String> results = null;
        while (macther.find()) {
            if (results == null)
                results = new ArrayList<String>();
            String r = macther.group();
            results.add(r);
        }
        return results;
    }

    /**
     * Uses the same preprocessing as findUrl. The result is true when any part of source holds a
     * URL match, not only when the whole string is a URL.
     */
    public static boolean isUrl(String source) {
        String newStr = new String(source).replaceAll("[\u4e00-\u9fa5]", " ");
        Pattern pattern = Pattern.compile(URL_REGEX);
        Matcher macther = pattern.matcher(newStr);
        return macther.find();
    }

}
