/*
 * Marks a field for view injection by id; runtime retention lets reflection read the value.
 */
package cn.ixrira.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注一个字段由视图注入: 值为视图的 id (见 cn.ixrira.util.ViewUtils#inject)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewById {
    int value();
}
