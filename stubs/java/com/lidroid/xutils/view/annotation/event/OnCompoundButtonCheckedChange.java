// Stand-in replacement of the xUtils OnCompoundButtonCheckedChange annotation, written from the app's callers.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The method (CompoundButton, boolean) is called when a button with one of these ids changes its checked state. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnCompoundButtonCheckedChange {
	int[] value();
}
