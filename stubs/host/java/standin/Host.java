/* Stand-in for the device and the engine's side of the game: the start's launcher under Robolectric. */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.obtelin.wbnet.HelperUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Stand-in for the device and for the native engine's side of the game, which are not part of
 * this program. Under Robolectric (the Android host here) it boots UE3JavaApp, runs the services
 * the app starts, delivers broadcasts and alarms, and plays the engine from a script in the
 * language shared/jobs.md gives. It records what comes back (dialogs, notifications, started
 * activities, the app's log) in the Transcript, next to what the engine and SDK stand-ins record.
 * "${server}" in a script stands for the server stand-in's address.
 */
public class Host {
	static final String[] PACKAGES = { "com.evrivel.obtelin.UnrealEngine3", "com.obtelin.wbnet", "com.obtelin.service.amazon", "lanvilia",
			"lanvilia.google", "lanvilia.amazon" };

	/** Log tags of Android and Robolectric themselves, left out of the app's log. */
	static final Set<String> FRAMEWORK_TAGS = new HashSet<String>(Arrays.asList("LifecycleMonitor", "OverlayConfig", "WindowOnBackDispatcher"));

	public UE3JavaApp app;
	public ActivityController<UE3JavaApp> controller;
	public final Server server;

	private final Application application = RuntimeEnvironment.getApplication();
	private final AtomicInteger tasks = new AtomicInteger();
	private final ExecutorService serial = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "app tasks");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final Set<Object> reported = new HashSet<Object>();
	private int dialogsSeen = 0;
	private int logsSeen = 0;
	private int startId = 0;

	public Host() throws Exception {
		server = Server.get();
		server.reset();
		Transcript.clear();
		// Background tasks of the app run one at a time, as AsyncTask's default executor does.
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			tasks.incrementAndGet();
			serial.execute(() -> {
				try {
					command.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
	}

	/** Runs a script; returns all that is recorded so far. */
	public List<String> run(String script) throws Exception {
		for (String line : script.split("\n")) {
			List<String> words = words(line);
			if (!words.isEmpty()) {
				exec(words);
			}
		}
		return Transcript.lines();
	}

	public static void runFile(String path) throws Exception {
		new Host().run(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
	}

	static List<String> words(String line) {
		List<String> words = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line.trim());
		while (m.find()) {
			if (m.group(2) != null && m.group(2).startsWith("#")) {
				break;
			}
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return words;
	}

	void exec(List<String> w) throws Exception {
		switch (w.get(0)) {
		case "put":
			File file = new File(Environment.getExternalStorageDirectory(), w.get(1));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), w.get(2).replace("\\n", "\n").getBytes(StandardCharsets.UTF_8));
			return;
		case "start":
			Intent launch = new Intent(application, UE3JavaApp.class).setAction(Intent.ACTION_MAIN);
			if (w.size() > 1) {
				launch.putExtra("store", w.get(1));
			}
			controller = Robolectric.buildActivity(UE3JavaApp.class, launch).setup();
			app = controller.get();
			break;
		case "call":
			call(w.get(1), w.subList(2, w.size()));
			break;
		case "type":
			((EditText) view(w.get(1))).setText(w.get(2));
			break;
		case "click":
			View clicked = view(w.get(1));
			if (!visible(clicked)) {
				throw new IllegalStateException(w.get(1) + " is not shown, so it can't be clicked");
			}
			// Android's performClick runs the listener whatever the view's visibility; this
			// refuses any view not shown, so a script cannot press what the player could not see.
			clicked.performClick();
			break;
		case "key":
			Dialog dialog = frontDialog();
			// Only the back key is sent here, as a down then an up event, to the dialog in front.
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "date":
			DatePicker picker = find(frontWindow().getDecorView(), DatePicker.class);
			picker.updateDate(Integer.parseInt(w.get(1)), Integer.parseInt(w.get(2)) - 1, Integer.parseInt(w.get(3)));
			break;
		case "broadcast":
			Intent intent = new Intent(w.get(1));
			for (String extra : w.subList(2, w.size())) {
				String[] kv = extra.split("=", 2);
				// A real sender chooses each extra's type; here all-digit values always go in as
				// int and everything else as String.
				if (kv[1].matches("-?\\d+")) {
					intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				} else {
					intent.putExtra(kv[0], kv[1]);
				}
			}
			application.sendBroadcast(intent);
			break;
		case "alarms":
			alarms();
			break;
		case "wait":
			waitIdle();
			return;
		default:
			throw new IllegalArgumentException("unknown command: " + w);
		}
		settle();
	}

	// ---- call TARGET.METHOD ARG...: TARGET is a field of UE3JavaApp, or a class of the app's packages

	void call(String targetAndMethod, List<String> args) throws Exception {
		int dot = targetAndMethod.lastIndexOf('.');
		String target = targetAndMethod.substring(0, dot);
		String name = targetAndMethod.substring(dot + 1);
		List<String> values = new ArrayList<String>();
		for (String arg : args) {
			values.add(arg.replace("${server}", server.url()));
		}
		Object instance = null;
		Class<?> type;
		Field field = field(target);
		if (field != null) {
			instance = field.get(app);
			type = instance.getClass();
		} else {
			type = appClass(target);
		}
		for (Method method : methods(type)) {
			int own = scriptArgs(method.getGenericParameterTypes());
			int leading = values.size() - own;
			if (!method.getName().equals(name) || leading < 0) {
				continue;
			}
			Object self = null;
			if (Modifier.isStatic(method.getModifiers()) || instance != null) {
				if (leading != 0) {
					continue;
				}
				self = Modifier.isStatic(method.getModifiers()) ? null : instance;
			} else if ((self = instanceOf(type, values.subList(0, leading))) == null) {
				continue;
			}
			method.setAccessible(true);
			Object result;
			try {
				result = method.invoke(self, convert(method.getGenericParameterTypes(), values.subList(values.size() - own, values.size())));
			} catch (java.lang.reflect.InvocationTargetException e) {
				Transcript.add("return: threw " + e.getCause());
				return;
			}
			if (method.getReturnType() != void.class) {
				Transcript.add("return: " + shown(result));
			}
			return;
		}
		throw new IllegalArgumentException("no method " + targetAndMethod + " taking " + values.size() + " arguments");
	}

	/** As the engine reaches it: the class's own instance getter, else a new one from the leading arguments. */
	private Object instanceOf(Class<?> type, List<String> args) throws Exception {
		if (args.isEmpty()) {
			for (Method getter : type.getDeclaredMethods()) {
				if (Modifier.isStatic(getter.getModifiers()) && getter.getParameterCount() == 0 && getter.getReturnType() == type) {
					getter.setAccessible(true);
					return getter.invoke(null);
				}
			}
		}
		for (Constructor<?> constructor : type.getDeclaredConstructors()) {
			if (scriptArgs(constructor.getGenericParameterTypes()) == args.size()) {
				constructor.setAccessible(true);
				return constructor.newInstance(convert(constructor.getGenericParameterTypes(), args));
			}
		}
		return null;
	}

	private Field field(String name) {
		for (Field f : UE3JavaApp.class.getDeclaredFields()) {
			if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				return f;
			}
		}
		return null;
	}

	private static Class<?> appClass(String simpleName) throws ClassNotFoundException {
		for (String pkg : PACKAGES) {
			try {
				return Class.forName(pkg + "." + simpleName);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new ClassNotFoundException(simpleName + " in the app's packages");
	}

	private static List<Method> methods(Class<?> type) {
		List<Method> methods = new ArrayList<Method>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			methods.addAll(Arrays.asList(c.getDeclaredMethods()));
		}
		return methods;
	}

	/** A Context, Activity or UE3JavaApp parameter gets the running activity; the others take the script's arguments. */
	private static boolean isApp(Type type) {
		return type instanceof Class && type != Object.class && ((Class<?>) type).isAssignableFrom(UE3JavaApp.class);
	}

	private static int scriptArgs(Type[] types) {
		int n = 0;
		for (Type type : types) {
			n += isApp(type) ? 0 : 1;
		}
		return n;
	}

	private Object[] convert(Type[] types, List<String> values) {
		Object[] out = new Object[types.length];
		for (int i = 0, next = 0; i < types.length; i++) {
			out[i] = isApp(types[i]) ? app : convert(types[i], values.get(next++));
		}
		return out;
	}

	private Object convert(Type type, String value) {
		Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		if (raw == int.class || raw == Integer.class) {
			return Integer.decode(value);
		} else if (raw == long.class || raw == Long.class) {
			return Long.decode(value);
		} else if (raw == float.class || raw == Float.class) {
			return Float.parseFloat(value);
		} else if (raw == double.class || raw == Double.class) {
			return Double.parseDouble(value);
		} else if (raw == boolean.class || raw == Boolean.class) {
			return Boolean.parseBoolean(value);
		} else if (raw == String[].class) {
			return value.isEmpty() ? new String[0] : value.split(",");
		} else if (List.class.isAssignableFrom(raw)) {
			return new ArrayList<String>(Arrays.asList(value.isEmpty() ? new String[0] : value.split(",")));
		} else if (Map.class.isAssignableFrom(raw)) {
			boolean objects = !(type instanceof ParameterizedType) || ((ParameterizedType) type).getActualTypeArguments()[1] == Object.class;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (String pair : value.isEmpty() ? new String[0] : value.split(",")) {
				String[] kv = pair.split("=", 2);
				map.put(kv[0], objects && kv[1].matches("-?\\d+") ? (Object) Integer.valueOf(kv[1]) : kv[1]);
			}
			return map;
		} else if (raw == byte[].class) {
			return value.matches("0x([0-9a-fA-F]{2})+") ? hex(value.substring(2)) : value.getBytes(StandardCharsets.UTF_8);
		}
		return value;
	}

	private static byte[] hex(String digits) {
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** Bytes as UTF-8 text when they are text, else as hex. */
	static String shown(Object result) {
		if (result instanceof byte[]) {
			String text = new String((byte[]) result, StandardCharsets.UTF_8);
			if (!text.matches("[^\\x00-\\x08\\x0b-\\x1f\\ufffd]*")) {
				return "0x" + HelperUtil.toHex((byte[]) result).toLowerCase();
			}
		}
		return Transcript.text(result);
	}

	// ---- the window in front and its views

	public Dialog frontDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private Window frontWindow() {
		Dialog dialog = frontDialog();
		return dialog != null ? dialog.getWindow() : app.getWindow();
	}

	public View view(String idName) {
		int id = application.getResources().getIdentifier(idName, "id", application.getPackageName());
		if (id == 0) {
			id = Resources.getSystem().getIdentifier(idName, "id", "android");
		}
		View view = frontWindow().getDecorView().findViewById(id);
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " in the window in front");
		}
		return view;
	}

	public static boolean visible(View view) {
		for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
			if (((View) v).getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	private static <T> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A dialog's visible texts, then the buttons that show, by id. */
	static String describe(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		List<String> buttons = new ArrayList<String>();
		describe(dialog.getWindow().getDecorView(), texts, buttons);
		return String.join(" | ", texts) + "  buttons: " + String.join(", ", buttons);
	}

	private static void describe(View view, List<String> texts, List<String> buttons) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup && !(view instanceof DatePicker)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), texts, buttons);
			}
			return;
		}
		if (view instanceof DatePicker) {
			DatePicker date = (DatePicker) view;
			texts.add(String.format("date %d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth()));
			return;
		}
		boolean button = view instanceof Button || view instanceof ImageButton || (view instanceof TextView && view.isClickable() && !(view instanceof EditText));
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		if (view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null) {
			text = "<" + ((EditText) view).getHint() + ">";
		}
		if (button && view.getId() != View.NO_ID) {
			String label = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "checked" : "unchecked") : text;
			buttons.add(view.getResources().getResourceEntryName(view.getId()) + (label.isEmpty() ? "" : "(" + label + ")"));
		} else if (!text.isEmpty()) {
			texts.add(text);
		}
	}

	// ---- the device's side: services, alarms, and what the player sees

	private void runStartedServices() throws Exception {
		Intent started;
		while ((started = shadowOf(application).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
				service = Robolectric.buildService(type, started).create();
				services.put(name, service);
			}
			// One start id counter runs across all services, whereas Android numbers start ids for
			// each service separately; flags are always 0.
			service.withIntent(started).startCommand(0, ++startId);
		}
	}

	private void alarms() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms());
		java.util.Collections.sort(due);
		// Unlike a device, the clock jumps straight to each alarm's time and every scheduled alarm
		// fires in time order as soon as a script says alarms. An alarm removed by an earlier
		// one's work is skipped.
		for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
			long ahead = alarm.triggerAtTime - System.currentTimeMillis();
			if (ahead > 0) {
				ShadowSystemClock.advanceBy(ahead, TimeUnit.MILLISECONDS);
			}
			if (alarms.getScheduledAlarms().contains(alarm)) {
				alarms.fireAlarm(alarm);
			}
			settle();
		}
	}

	/** Runs what the main thread has queued, starts services, and records what came of it. */
	public void settle() throws Exception {
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (shadowOf(Looper.getMainLooper()).isIdle() && shadowOf(application).peekNextStartedService() == null) {
				break;
			}
		}
		report();
	}

	/** Until background work, the server stand-in and the main thread are all idle. */
	public void waitIdle() throws Exception {
		long quietSince = System.currentTimeMillis();
		long deadline = quietSince + 30000;
		while (System.currentTimeMillis() < deadline) {
			settle();
			if (tasks.get() > 0 || server.busy() || appThreads()) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 100) {
				return;
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("the app did not settle in 30 s");
	}

	/** The app's own threads (unnamed, so "Thread-N") that are still running. */
	private static boolean appThreads() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getName().matches("Thread-\\d+")) {
				return true;
			}
		}
		return false;
	}

	private void report() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			Transcript.add("dialog: " + describe(dialogs.get(dialogsSeen)));
		}
		NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (reported.add(n)) {
				Transcript.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
						+ " | icon " + application.getResources().getResourceEntryName(n.getSmallIcon().getResId()) + " | opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
			}
		}
		Intent started;
		while ((started = shadowOf(application).getNextStartedActivity()) != null) {
			Transcript.add("intent: " + started.getAction() + " " + started.getData());
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsSeen < logs.size(); logsSeen++) {
			if (!FRAMEWORK_TAGS.contains(logs.get(logsSeen).tag)) {
				Transcript.add("log: " + logs.get(logsSeen).tag + ": " + logs.get(logsSeen).msg);
			}
		}
	}
}
