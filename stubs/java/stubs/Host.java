/*
 * Stand-in, not the product: the Android host's part of a run under Robolectric. It starts
 * activities and follows the ones the app starts and finishes (with their results), runs the main
 * looper in step with real time while the app's threads work, does what a user does (click, menu,
 * back, tap, swipe, seek), tells what each screen shows and draws it to a PNG, and emulates a new
 * process (the app's static state cleared, the stand-ins' files kept).
 */
package stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	/** One activity on the stack, and the request code it was started with (-1 without). */
	static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	private String lastScreen = "";
	private int toastsSeen, screenCount;
	private long lastChange = System.currentTimeMillis();
	public boolean print;
	public File pngFolder;

	// ---------------------------------------------------------------- process

	/**
	 * A new process: the app's singletons and static state as a fresh start leaves them, the
	 * stand-ins' engine and decoder gone. Files (channel storage, recordings, preferences of this
	 * run) stay.
	 */
	public static void newProcess() {
		// Only the state reset below goes back to its fresh-start value; any other static field in
		// the app keeps what the last run left in it, unlike a real new process, which starts
		// every class over.
		Engine.reset();
		Decoder.reset();
		renew(com.fenlavo.brengine.BREngine.getInstance());
		renew(com.fenlavo.T1Honeycomb.core.DataManager.getInstance());
		renew(com.fenlavo.ResourceFinder.getInstance());
		renew(com.fenlavo.InstanceBowl.getInstance());
		List<?> finishList = ReflectionHelpers.getStaticField(jp.co.velbemex.android.DvbTUsb.ActivityToFinishListManager.class, "activityToFinishList");
		finishList.clear();
		ReflectionHelpers.setStaticField(jp.co.velbemex.android.DvbTUsb.FirmwareUpgrade.FirmwareUpdate.class, "m_bNowUpgrading", false);
		jp.co.velbemex.android.DvbTUsb.ChannelScan.CountryChannelListInfo.selectedCountry = -1;
		jp.co.velbemex.android.DvbTUsb.ChannelScan.CountryChannelListInfo.worldWideScanStep = 0;
		ReflectionHelpers.setStaticField(jp.co.velbemex.android.DvbTUsb.skin.DvbTNowFormatter.class, "instance", null);
		ReflectionHelpers.setStaticField(jp.co.velbemex.android.DvbTUsb.skin.DvbTRecFileTimeInfoFormatter.class, "instance", null);
		com.fenlavo.util.StringConvert.setCharacterSet("ISO-8859-1");
	}

	/** The singleton's fields as its constructor leaves them. */
	private static void renew(Object singleton) {
		try {
			Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			Object fresh = constructor.newInstance();
			for (Field field : singleton.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) continue;
				field.setAccessible(true);
				field.set(singleton, field.get(fresh));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- activities

	/**
	 * Starts the activity. The device is a tablet whose natural orientation is landscape, so the
	 * display's rotation is 0 in landscape.
	 */
	public <T extends Activity> T start(Class<T> activityClass) {
		shadowOf(((android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_0);
		launch(new Intent(RuntimeEnvironment.getApplication(), activityClass), -1);
		return activityClass.cast(top());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) {
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) below.controller.pause();
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		stack.add(new Entry(controller, requestCode));
		controller.setup();
		describe();
		if (below != null) {
			if (below.controller.get().isFinishing()) {
				stack.remove(below);
				below.controller.stop().destroy();
			} else {
				below.controller.stop();
			}
		}
	}

	/**
	 * Starts what the top activity asked for, and takes finished activities off the stack,
	 * handing results back.
	 */
	private void follow() {
		Activity top = top();
		if (top == null) return;
		ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		if (next != null) {
			launch(next.intent, next.requestCode);
			return;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (!entry.controller.get().isFinishing()) continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			entry.controller.pause();
			if (wasTop && !stack.isEmpty()) {
				Entry below = stack.get(stack.size() - 1);
				if (entry.requestCode >= 0) {
					ShadowActivity finished = shadowOf(entry.controller.get());
					Intent data = finished.getResultIntent();
					ReflectionHelpers.callInstanceMethod(Activity.class, below.controller.get(), "onActivityResult",
							ReflectionHelpers.ClassParameter.from(int.class, entry.requestCode),
							ReflectionHelpers.ClassParameter.from(int.class, finished.getResultCode()),
							ReflectionHelpers.ClassParameter.from(Intent.class, data));
				}
				if (!below.controller.get().isFinishing()) below.controller.restart().resume();
			}
			entry.controller.stop().destroy();
			return;
		}
	}

	/** Finishes every activity, top first. */
	public void finishAll() {
		while (!stack.isEmpty()) {
			Entry entry = stack.remove(stack.size() - 1);
			Activity activity = entry.controller.get();
			if (!activity.isFinishing()) activity.finish();
			entry.controller.pause().stop().destroy();
		}
	}

	// ---------------------------------------------------------------- time

	/** Runs the app for some real time, the main looper's clock keeping step with it. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		follow();
		shadowOf(Looper.getMainLooper()).idle();
		describe();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs until the condition holds, at most maxMillis; returns whether it holds. */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) return false;
			step();
		}
		return true;
	}

	/** Runs until the screen has not changed for quietMillis, at most maxMillis. */
	public void runUntilQuiet(long quietMillis, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		lastChange = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < quietMillis && top() != null) {
			step();
		}
	}

	// ---------------------------------------------------------------- what the screen shows

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The screen in words: activity, texts and controls, dialog, new toasts, notification. */
	public String screen() {
		Activity top = top();
		if (top == null) return "(no activity)";
		StringBuilder text = new StringBuilder("== " + top.getClass().getSimpleName());
		if (top.getActionBar() != null && top.getActionBar().isShowing()) text.append("  [action bar: ").append(top.getTitle()).append(']');
		text.append('\n');
		words(top.getWindow().getDecorView(), text);
		Dialog dialog = dialog();
		if (dialog != null) {
			text.append("\n-- dialog: ");
			words(dialog.getWindow().getDecorView(), text);
		}
		NotificationManager notifications = (NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
			text.append("\n-- notification: ").append(title).append(" (icon ")
					.append(top.getResources().getResourceEntryName(n.icon)).append(')');
		}
		return text.toString();
	}

	private static void words(View view, StringBuilder out) {
		if (!view.isShown()) return;
		String id = view.getId() > 0 ? idName(view) : null;
		if (view instanceof CheckBox) {
			out.append(((CheckBox) view).isChecked() ? "[x] " : "[ ] ");
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(view.isClickable() ? "[" : "").append(text.toString().trim().replace('\n', ' '))
						.append(view.isClickable() ? "]" : "").append(view.isEnabled() ? "" : "(disabled)").append(" | ");
			}
		} else if (view instanceof ImageButton && id != null) {
			out.append('(').append(id).append(view.isEnabled() ? "" : " disabled").append(") | ");
		} else if (view instanceof ProgressBar && id != null && ((ProgressBar) view).getMax() > 0) {
			out.append(id).append(' ').append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax()).append(" | ");
		} else if (view instanceof ImageView && id != null && ((ImageView) view).getDrawable() != null && id.startsWith("img_")) {
			out.append('(').append(id).append(") | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			if (view instanceof AdapterView && group.getChildCount() > 0) out.append("\n  ");
			for (int i = 0; i < group.getChildCount(); i++) {
				int before = out.length();
				words(group.getChildAt(i), out);
				if (view instanceof AdapterView && out.length() > before) out.append("\n  ");
			}
		}
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Prints a screen that differs from the last one, with its PNG; toasts as they come. With no
	 * activity left it prints "(no activity)" once, so the splash after a restart shows again.
	 */
	private void describe() {
		String screen = screen();
		StringBuilder toasts = new StringBuilder();
		List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = toastsSeen; i < shown.size(); i++) toasts.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		toastsSeen = shown.size();
		if (toasts.length() > 0 && print) System.out.print(toasts);
		// a screen whose only changes are numbers (times, progress) counts as the same screen
		String shape = screen.replaceAll("[0-9]+", "#");
		if (shape.equals(lastScreen)) return;
		lastScreen = shape;
		lastChange = System.currentTimeMillis();
		if (!print) return;
		screenCount++;
		String png = pngFolder == null || top() == null ? null : savePng(String.format("%02d-%s.png", screenCount, top().getClass().getSimpleName()));
		System.out.println(screen + (png == null ? "" : "\n   (" + png + ")") + "\n");
	}

	private String savePng(String name) {
		try {
			View root = top().getWindow().getDecorView();
			if (root.getWidth() == 0 || root.getHeight() == 0) return null;
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			root.draw(canvas);
			Dialog dialog = dialog();
			if (dialog != null) {
				View dialogView = dialog.getWindow().getDecorView();
				canvas.save();
				canvas.translate(Math.max(0, (root.getWidth() - dialogView.getWidth()) / 2f), Math.max(0, (root.getHeight() - dialogView.getHeight()) / 2f));
				dialogView.draw(canvas);
				canvas.restore();
			}
			pngFolder.mkdirs();
			File file = new File(pngFolder, name);
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return file.getPath();
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- what a user does

	/** A user's action takes a moment, in which the app answers it. */
	private boolean settled(boolean done) {
		run(100);
		return done;
	}

	/**
	 * Clicks what shows the text (or has the id name): a dialog button, a list row or a view.
	 * Returns false when nothing enabled shows it.
	 */
	public boolean click(String what) {
		return settled(doClick(what));
	}

	private boolean doClick(String what) {
		Dialog dialog = dialog();
		if (dialog instanceof AlertDialog) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				View button = ((AlertDialog) dialog).getButton(which);
				if (button instanceof TextView && button.isShown() && what.equals(((TextView) button).getText().toString())) {
					button.performClick();
					return true;
				}
			}
		}
		View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		List<View> found = new ArrayList<>();
		find(root, what, found);
		if (found.isEmpty() && scrollTo(root, what)) {
			shadowOf(Looper.getMainLooper()).idle();
			find(root, what, found);
		}
		for (View view : found) {
			View row = rowOf(view);
			if (row != null) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return true;
			}
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				// a disabled control takes no click
				if (v.isClickable()) {
					if (v.isEnabled() && v.performClick()) return true;
					break;
				}
			}
		}
		return false;
	}

	/** Scrolls a list whose adapter holds the text as an item to that item, as a finger would. */
	private static boolean scrollTo(View view, String what) {
		if (!view.isShown()) return false;
		if (view instanceof android.widget.AbsListView) {
			android.widget.AbsListView list = (android.widget.AbsListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (what.equals(String.valueOf(list.getAdapter().getItem(i)))) {
					list.setSelection(i);
					return true;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (scrollTo(((ViewGroup) view).getChildAt(i), what)) return true;
			}
		}
		return false;
	}

	/** The list row that holds the view, unless a clickable view (a button) comes first. */
	private static View rowOf(View view) {
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) return v;
			if (v.isClickable()) return null;
		}
		return null;
	}

	/** The shown view with the id name or showing the text, or null. */
	public View find(View view, String what) {
		List<View> found = new ArrayList<>();
		find(view, what, found);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void find(View view, String what, List<View> found) {
		if (!view.isShown()) return;
		if ((view.getId() > 0 && what.equals(idName(view)))
				|| (view instanceof TextView && what.equals(((TextView) view).getText().toString().trim()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), what, found);
		}
	}

	/** Chooses the options menu item with the title; false when the menu has none enabled. */
	public boolean menu(String title) {
		return settled(doMenu(title));
	}

	private boolean doMenu(String title) {
		Activity top = top();
		// A new menu is built and onCreateOptionsMenu runs on every call, unlike Android, which
		// creates the options menu once and then only calls onPrepareOptionsMenu each time it
		// shows.
		Menu menu = new PopupMenu(top, top.getWindow().getDecorView()).getMenu();
		top.onCreateOptionsMenu(menu);
		top.onPrepareOptionsMenu(menu);
		MenuItem item = item(menu, title);
		if (item == null || !item.isEnabled()) return false;
		// Only onOptionsItemSelected gets the choice; an item's own click listener or intent is
		// not run, as it would be on Android, and a submenu item is chosen without its parent
		// being opened first.
		top.onOptionsItemSelected(item);
		return true;
	}

	private static MenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) return item;
			if (item.hasSubMenu()) {
				MenuItem sub = item(item.getSubMenu(), title);
				if (sub != null) return sub;
			}
		}
		return null;
	}

	/** The Back key, to the dialog when one shows. */
	public void back() {
		doBack();
		settled(true);
	}

	private void doBack() {
		Dialog dialog = dialog();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else {
			top().dispatchKeyEvent(down);
			top().dispatchKeyEvent(up);
		}
	}

	/** A finger on the view's centre that moves dx pixels in 20 ms and lifts (dx 0 is a tap). */
	public boolean touch(String id, int dx) {
		return settled(doTouch(id, dx));
	}

	private boolean doTouch(String id, int dx) {
		View view = find(top().getWindow().getDecorView(), id);
		if (view == null) return false;
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// The events go straight to the view, in its own coordinates, so no parent can intercept
		// them, unlike a real touch, which enters at the window and passes down through every
		// parent.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
		return true;
	}

	/** Drags the seek bar's thumb to the share (0 to 100) of its width. */
	public boolean seek(String id, int percent) {
		return settled(doSeek(id, percent));
	}

	private boolean doSeek(String id, int percent) {
		View view = find(top().getWindow().getDecorView(), id);
		if (view == null) return false;
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float x = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) * percent / 100f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		return true;
	}

	/**
	 * Does one step of a script: click:TEXT, menu:TITLE, back, tap:ID, swipe:left|right,
	 * seek:ID:PERCENT, wait:SECONDS, unplug, signal:on|off, restart.
	 */
	public boolean act(String step) {
		String[] a = step.split(":", 3);
		// with no activity left, only the steps that need no screen can be done
		if (top() == null && !java.util.Arrays.asList("wait", "unplug", "signal", "restart").contains(a[0])) return false;
		switch (a[0]) {
		case "click": return click(a[1]);
		case "menu": return menu(a[1]);
		case "back": back(); return true;
		case "tap": return touch(a[1], 0);
		case "swipe": return touch(a.length > 2 ? a[2] : "layFRM_TouchScreen", "left".equals(a[1]) ? -300 : 300);
		case "seek": return seek(a[1], Integer.parseInt(a[2]));
		case "wait": run((long) (Double.parseDouble(a[1]) * 1000)); return true;
		case "unplug": UsbStick.pullOut(); return true;
		case "signal": if (UsbStick.plugged() != null) UsbStick.plugged().setSignal("on".equals(a[1])); return true;
		case "restart":
			finishAll();
			run(200);
			newProcess();
			start(jp.co.velbemex.android.DvbTUsb.SplashActivity.class);
			return true;
		default: return false;
		}
	}
}
