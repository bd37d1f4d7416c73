package cftcard.im.tests;

import static org.junit.Assert.fail;

import cftcard.im.Activator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * Drives the running workbench from the test thread: runs code on the UI thread, waits for
 * shells, finds widgets and presses buttons the way a click does.
 */
public final class Ui {

	/**
	 * JFace's own labels, so answer() matches whatever text the dialog buttons carry.
	 */
	public static final String OK = IDialogConstants.OK_LABEL;
	public static final String CANCEL = IDialogConstants.CANCEL_LABEL;

	private Ui() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static IPreferenceStore pluginStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	public static IPreferenceStore workbenchStore() {
		return WorkbenchPlugin.getDefault().getPreferenceStore();
	}

	/** Runs on the UI thread and returns the result; exceptions fail the test. */
	public static <T> T sync(Callable<T> callable) {
		// Carries the result and any exception out of the UI-thread runnable.
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		display().syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Throwable e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			// Rethrown on the test thread, so a UI-thread failure fails the test instead of
			// reaching the display's handler.
			throw new AssertionError(error.get());
		}
		return result.get();
	}

	public static void run(Runnable runnable) {
		sync(() -> {
			runnable.run();
			return null;
		});
	}

	/** Starts on the UI thread without waiting, for actions that open modal dialogs. */
	public static void async(Runnable runnable) {
		display().asyncExec(runnable);
		// syncExec joins the same queue, so this returns only once the queued action has begun. If
		// that action opens a modal dialog, the dialog's event loop runs this empty runnable.
		run(() -> {
		});
	}

	public static void waitUntil(String what, BooleanSupplier condition) {
		// Polls every 100 ms for up to 30 seconds, evaluating the condition on the UI thread.
		long end = System.currentTimeMillis() + 30000;
		while (!sync(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			sleep(100);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt ends the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	/** Runs the action and returns the errors logged meanwhile, such as an exception on the UI thread. */
	public static List<String> errorsDuring(Runnable action) {
		// Copy-on-write, because the log listener can be called from any thread.
		List<String> errors = new CopyOnWriteArrayList<String>();
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				errors.add(status.getMessage() + ": " + status.getException());
			}
		};
		Platform.addLogListener(listener);
		try {
			action.run();
			// Lets work already queued on the UI thread finish, so its errors are counted.
			run(() -> {
			});
			return errors;
		} finally {
			Platform.removeLogListener(listener);
		}
	}

	/** The visible shell with this title, or null; call on the UI thread. */
	private static Shell openShell(String title) {
		for (Shell shell : display().getShells()) {
			// Disposed and hidden shells are skipped, so a closing window with the same title is
			// not found.
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** Waits for a visible shell with this title. */
	public static Shell shell(String title) {
		waitUntil("a window titled " + title, () -> openShell(title) != null);
		// Looked up again after the wait, so this can be null if the shell closed in between.
		return sync(() -> openShell(title));
	}

	public static boolean isOpen(String title) {
		return sync(() -> openShell(title) != null);
	}

	/** The widgets of a type below a composite, in tree order. */
	public static <W extends Widget> List<W> find(Composite root, Class<W> type) {
		List<W> found = new ArrayList<W>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	public static Button button(Composite root, String text) {
		return sync(() -> {
			for (Button button : find(root, Button.class)) {
				if (text.equals(button.getText())) {
					return button;
				}
			}
			throw new AssertionError("no button " + text);
		});
	}

	/** Sends the widget's selection as a click does; check boxes change their state first. */
	public static void click(Widget widget) {
		// Async because a selection may open a modal dialog. A check box or radio button flips
		// first, as a real click changes state before listeners run.
		async(() -> {
			if (widget instanceof Button && (widget.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
				((Button) widget).setSelection(!((Button) widget).getSelection());
			}
			widget.notifyListeners(SWT.Selection, new Event());
		});
	}

	public static void press(String shellTitle, String buttonText) {
		click(button(shell(shellTitle), buttonText));
	}

	/** Answers the message box with this title and returns its message. */
	public static String answer(String title, String buttonText) {
		Shell shell = shell(title);
		String message = sync(() -> {
			StringBuilder text = new StringBuilder();
			// The message is the text of all labels, joined in tree order.
			for (org.eclipse.swt.widgets.Label label : find(shell, org.eclipse.swt.widgets.Label.class)) {
				text.append(label.getText());
			}
			return text.toString();
		});
		click(button(shell, buttonText));
		// Waits for disposal, so the next shell() call with this title cannot find this box.
		waitUntil(title + " closed", () -> shell.isDisposed());
		return message;
	}

	/** Closes every window but the workbench window, so a failed test leaves none behind. */
	public static void closeDialogs() {
		// Up to five rounds, because closing one window may open another, such as a confirmation.
		for (int i = 0; i < 5; i++) {
			List<Shell> open = sync(() -> {
				Shell main = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
				List<Shell> shells = new ArrayList<Shell>();
				for (Shell shell : display().getShells()) {
					// The workbench window itself is never closed.
					if (shell != main && !shell.isDisposed() && shell.isVisible()) {
						shells.add(shell);
					}
				}
				return shells;
			});
			if (open.isEmpty()) {
				return;
			}
			// Async, since a close may open a prompt that blocks until answered.
			async(() -> open.forEach(Shell::close));
		}
	}
}
