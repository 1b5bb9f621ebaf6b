package com.lormevio.nets;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记由Gson按字段名解析的数据类。
 * Nothing reads it at run time: it only marks the classes whose private fields must keep their
 * names (a keep rule for a shrinker). Not to be confused with com.google.gson.JsonObject, so a file
 * must not import both.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface JsonObject {
}
