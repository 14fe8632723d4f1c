/*
 * Keeps each embedded child activity under its id and drives it through its lifecycle with
 * Robolectric controllers. startActivity builds a child on first use or switches to an existing
 * one, and pauses the child it leaves. The dispatch methods pass the parent's resume, pause and
 * stop to the current child only, while destroy ends every child. The parentResumed flag, set by
 * dispatchResume and cleared by dispatchPause, decides whether a child shown by startActivity is
 * resumed at once.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Host-side stand-in for LocalActivityManager (single mode, as ActivityGroup/TabActivity use it):
 * Robolectric cannot launch embedded activities through ActivityThread.startActivityNow, so each
 * child is built with Robolectric's ActivityController (not made visible; the parent adds its
 * decor view), and the parent's lifecycle is passed on to the current child.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManagerForTabs {

	private final Map<String, ActivityController<? extends Activity>> children =
			new HashMap<String, ActivityController<? extends Activity>>();
	private String current;
	private boolean parentResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// A resumed child is paused before another id takes its place; reopening the current id
		// pauses nothing.
		if (current != null && !current.equals(id) && parentResumed) {
			children.get(current).pause();
		}
		ActivityController<? extends Activity> c = children.get(id);
		if (c == null) {
			Class<? extends Activity> cls;
			try {
				// The intent must name an explicit component, because the class is loaded from
				// that component's class name.
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
			children.put(id, c);
			current = id;
			// Before the parent's first dispatchResume, the child stays created and started, and
			// dispatchResume resumes it later.
			if (parentResumed) {
				c.resume().postResume();
			}
		} else if (!id.equals(current)) {
			current = id;
			if (parentResumed) {
				c.resume();
			}
		}
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : children.get(current).get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = children.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected void dispatchResume() {
		parentResumed = true;
		if (current != null) {
			children.get(current).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		parentResumed = false;
		if (current != null) {
			children.get(current).pause();
		}
	}

	@Implementation
	protected void dispatchStop() {
		if (current != null) {
			children.get(current).stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> c : children.values()) {
			c.destroy();
		}
		// Clearing the map and current makes a later startActivity build fresh children instead of
		// returning destroyed ones.
		children.clear();
		current = null;
	}
}
