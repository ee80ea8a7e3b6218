// Stand-in replacement of the xUtils ViewUtils API, written from the app's callers.
package com.lidroid.xutils;

import android.view.View;
import android.widget.CompoundButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Binds the handler's annotated fields and methods to the views found under root; ids not found are skipped. */
public class ViewUtils {

	/**
	 * Only ViewInject, OnClick and OnCompoundButtonCheckedChange are handled here, unlike xUtils,
	 * which also binds others such as ResInject and OnLongClick.
	 */
	public static void inject(Object handler, View root) {
		for (Field field : handler.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			View view = inject == null ? null : root.findViewById(inject.value());
			if (view != null) {
				field.setAccessible(true);
				try {
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		for (Method method : handler.getClass().getDeclaredMethods()) {
			method.setAccessible(true);
			OnClick click = method.getAnnotation(OnClick.class);
			if (click != null) {
				for (int id : click.value()) {
					View view = root.findViewById(id);
					if (view != null)
						view.setOnClickListener(v -> call(method, handler, v));
				}
			}
			OnCompoundButtonCheckedChange checked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
			if (checked != null) {
				for (int id : checked.value()) {
					View view = root.findViewById(id);
					if (view instanceof CompoundButton)
						((CompoundButton) view).setOnCheckedChangeListener((b, isChecked) -> call(method, handler, b, isChecked));
				}
			}
		}
	}

	private static void call(Method method, Object handler, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new IllegalStateException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
