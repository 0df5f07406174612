/*
 * Stand-in for xUtils 2 (not served by any registry): fills an object's @ViewInject fields with the
 * views of a root, and binds its @OnClick methods to their views' clicks.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View root) {
		for (Class<?> type = handler.getClass(); type != null && !type.getName().startsWith("android."); type = type
				.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					field.setAccessible(true);
					try {
						field.set(handler, root.findViewById(inject.value()));
					} catch (Exception e) {
						// a view of another type than the field's: the field stays as it is
						Log.e("ViewUtils", "cannot inject " + field, e);
					}
				}
			}
			for (final Method method : type.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				View view = onClick == null ? null : root.findViewById(onClick.value());
				if (view != null) {
					method.setAccessible(true);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(handler, v);
							} catch (IllegalAccessException e) {
								throw new IllegalStateException(e);
							} catch (InvocationTargetException e) {
								throw new RuntimeException(e.getCause());
							}
						}
					});
				}
			}
		}
	}
}
