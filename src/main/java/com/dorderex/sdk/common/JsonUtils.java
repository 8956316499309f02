/*
 * Serializes objects to JSON strings with Gson under several field rules, and parses JSON back
 * into objects. Each method builds a fresh Gson instance, so no state is shared between calls and
 * they can be used in any order. The exclusion variants all skip any field named cachedSize and
 * can drop further fields by name; the naming variants also rename fields through paired name
 * arrays. Most serializers log the JSON they produce before returning it. One helper uses org.json
 * instead of Gson to read a single string value by key.
 */
package com.dorderex.sdk.common;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json utility methods backed by GSON.
 */
public class JsonUtils {

    /**
     * Parses content as a JSON object and reads one key; any JSONException, such as malformed text
     * or a missing key, is logged and the method returns "" instead of throwing.
     */
    public static String getJsonValueByKey(String content, String key) {
        String value = "";
        try {
            JSONObject o = new JSONObject(content);
            value = o.getString(key);
        } catch (JSONException e) {
            Log.e(e.getLocalizedMessage());
        }
        return value;
    }

    /**
     * 生成 Json 字符串的方法，默认排除模式
     * <p>
     * 将使用在model中添加了 {@link com.google.gson.annotations.Expose} 注释的成员，不添加注释成员将被排除在Json模型之外
     */
    public static String toDefaultExclusionJson(Object src) {
        // Only fields carrying @Expose are written; unlike the other serializers, cachedSize is
        // not excluded by name here and nothing is logged.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        return gson.toJson(src);
    }

    /**
     * 生成Json 字符串的方法，全局性排除模式
     * 将会排除null字段
     */
    public static String toExclusionJson(Object src) {
        // The strategy applies to every class Gson walks, so a cachedSize field is dropped from
        // nested objects too; null fields are left out because Gson omits them unless
        // serializeNulls is set.
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // exclude cachedSize
                        return "cachedSize".equals(fieldAttributes.getName());
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        return false;
                    }
                })
                .create();
        String json = gson.toJson(src);
        Log.d(JsonUtils.class.getSimpleName(), json);

        return json;
    }

    /**
     * 生成 Json 字符串的方法，自定义排除模式
     * <p>
     * 在 model 中将不被转换的成员名称填入代码片段中，例如 "name", "password", "age" 等
     *
     * @param skipNames 排除的字典名字
     */
    public static String toCustomExclusionJson(Object src, final String... skipNames) {
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // exclude cachedSize
                        if ("cachedSize".equals(fieldAttributes.getName()))
                            return true;

                        // With no skip names, only cachedSize is excluded.
                        if (skipNames == null || skipNames.length == 0) {
                            return false;
                        }

                        for (String name : skipNames) {
                            // Null or empty entries in skipNames are ignored, and matching is
                            // exact and case-sensitive against the Java field name.
                            if (!TextUtils.isEmpty(name)) {
                                if (name.equals(fieldAttributes.getName())) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        return false;
                    }
                })
                .create();
        String json = gson.toJson(src);
        Log.d(JsonUtils.class.getSimpleName(), json);

        return json;
    }

    /**
     * 生成 Json 字符串的方法，自定义模式
     * <p>
     * model的字段转换成Json字符串的时候可以进行命名转换
     *
     * @param src        被转换的对象
     * @param inputNames 原字段名
     * @param outputNames 目标字段名
     * @param skipNames 排除的字典名字
     */
    public static String toFieldNamingJson(Object src, final String[] inputNames, final String[] outputNames, final String... skipNames) {
        // Combines the name-based exclusion of toCustomExclusionJson with field renaming;
        // exclusion is checked against the Java field name, not the renamed one.
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // exclude cachedSize
                        if ("cachedSize".equals(fieldAttributes.getName()))
                            return true;

                        if (skipNames == null || skipNames.length == 0) {
                            return false;
                        }

                        for (String name : skipNames) {
                            if (!TextUtils.isEmpty(name)) {
                                if (name.equals(fieldAttributes.getName())) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        return false;
                    }
                })
                .setFieldNamingStrategy(new FieldNamingStrategy() {
                    @Override
                    public String translateName(Field field) {
                        // If either array is null, every field keeps its Java name.
                        if (inputNames == null || outputNames == null) {
                            return field.getName();
                        }
                        // 字段命名缩小检查数量，在数组越界和最短原则基础上
                        final int size = Math.min(inputNames.length, outputNames.length);
                        for (int i = 0; i < size; i++) {
                            // When a name appears twice in inputNames, the first index wins.
                            if (field.getName().equals(inputNames[i])) {
                                return outputNames[i];
                            }
                        }
                        return field.getName();
                    }
                })
                .create();
        String json = gson.toJson(src);
        Log.d(JsonUtils.class.getSimpleName(), json);

        return json;
    }

    /**
     * 生成 Json 字符串的方法，自定义字义模式，并可以将 model 的字段转换
     *
     * @param src        被转换的对象
     * @param inputNames 原字段名
     * @param outputNames 目标字段名
     */
    public static String toFieldNamingJson(Object src, final String[] inputNames, final String[] outputNames) {
        // Same renaming as the overload above, but only cachedSize is excluded.
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // exclude cachedSize
                        return "cachedSize".equals(fieldAttributes.getName());
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        return false;
                    }
                })
                .setFieldNamingStrategy(new FieldNamingStrategy() {
                    @Override
                    public String translateName(Field field) {
                        if (inputNames == null || outputNames == null) {
                            return field.getName();
                        }
                        // 字段命名缩小检查数量，在数组越界和最短原则基础上
                        final int size = Math.min(inputNames.length, outputNames.length);
                        for (int i = 0; i < size; i++) {
                            if (field.getName().equals(inputNames[i])) {
                                return outputNames[i];
                            }
                        }
                        return field.getName();
                    }
                })
                .create();

        String json = gson.toJson(src);
        Log.d(JsonUtils.class.getSimpleName(), json);

        return json;
    }

    public static String toJson(Object src) {
        // No exclusion rules apply, so cachedSize fields are serialized here.
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(src);
        Log.d(JsonUtils.class.getSimpleName(), json);

        return json;
    }

    /**
     * Takes a raw Class and returns Object, so the caller must cast the result.
     */
    public static Object fromJson(String json, Class classOfT){
        Gson gson = new Gson();
        return gson.fromJson(json, classOfT);
    }

    /**
     * The raw TypeToken makes the result an unchecked T; callers pass an anonymous subclass such
     * as new TypeToken<List<PurchaseResult>>(){} so the generic element type reaches Gson.
     */
    public static <T> T fromJson(String json, TypeToken type){
        Gson gson = new Gson();
        return gson.fromJson(json, type.getType());
    }
}
