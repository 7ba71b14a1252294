/*
 * Starts the launcher activity under Robolectric and prints its visible text. start resolves the
 * MAIN/LAUNCHER activity of the app's own package, takes it through its lifecycle with setup, and
 * hands the window's root view to print, which walks the tree depth first.
 */
package com.garvetix.zhanggui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: brings up the stand-ins and opens the launcher screen that the manifest
 * names, as Android does, then prints what the screen shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Stands.backend() runs before any activity code does.
		Stands.backend();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is used when more than one activity declares the launcher category.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// setup drives create, start, postCreate and resume and makes the window visible, so the
		// views are laid out as on a device.
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();
		System.out.println("== " + cls.getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	static void print(View view, String indent) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String hint = tv.getHint() == null ? "" : " [" + tv.getHint() + "]";
			// Buttons and EditTexts are TextViews too, so they print their text plus any hint in
			// brackets. One with neither text nor hint prints nothing.
			if (tv.getText().length() > 0 || hint.length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + tv.getText() + hint);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level of depth adds two spaces of indent.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
