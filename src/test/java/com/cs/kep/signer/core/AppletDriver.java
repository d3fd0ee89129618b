/*
 * Each instance performs one program start: it clears Params, hands main a length-prefixed JSON
 * request on standard input, captures standard output into its own buffer and then locates the
 * applet component so tests can read its private fields and press its buttons. The security
 * manager, the closer thread and an invisible window are created by the first instance only and
 * shared by every later run in the JVM. Tests wait on the closer's records through message and on
 * the reply through answer; closeAll resets windows and records between tests.
 */
package com.cs.kep.signer.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.cs.kep.signer.util.Params;
import com.cs.kep.signer.util.Util;

import tr.com.cs.signer.swing.C_LogPanel;

/**
 * Starts the program in this JVM through KEPSignerApplet.main, as the browser does: the framed
 * request on standard input, the answer read from the original standard output. System.exit is
 * turned into a SecurityException, and every dialog is read into {@link #messages} and closed
 * (MesajDialog's DETAY is pressed first).
 */
class AppletDriver {

    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by the first instance; its null check is what limits the shared setup to one run.
     */
    private static Thread closer;
    // never shown, never disposed: keeps AWT's event thread from shutting down between runs, when
    // a modal dialog opened by the next run's first thread could otherwise wait on a dead one
    private static final Window keepAlive = new Window((Window) null);

    private final ByteArrayOutputStream answer = new ByteArrayOutputStream();
    final KEPSignerApplet applet;

    AppletDriver(Map<String, Object> request) throws Exception {
        if (closer == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    // The prefix match covers nested classes of KEPSignerApplet too; the exception
                    // rises through the program's own stack, while exits from other callers, such
                    // as the test runner, go through.
                    for (StackTraceElement e : new Throwable().getStackTrace()) {
                        if (e.getClassName().startsWith(KEPSignerApplet.class.getName())) {
                            throw new SecurityException("exit " + status);
                        }
                    }
                }
            });
            closer = new Thread(AppletDriver::closeDialogs);
            closer.setDaemon(true);
            closer.start();
            keepAlive.addNotify();
        }
        // Params fields are static and init fills only the keys present, so without this reset a
        // value from an earlier run would carry into this one.
        for (Field f : Params.class.getFields()) {
            f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
        }
        // The prefix counts UTF-8 bytes: {"data":"x"} is 12 bytes, and each ü adds two.
        byte[] json = JSONObject.toJSONString(request).getBytes("UTF-8");
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        framed.write(Util.getBytes(json.length));
        framed.write(json);
        // The real streams come back as soon as main returns or throws, so later writes reach the
        // buffer only through a reference to the swapped stream taken during main; standard input
        // stays swapped.
        PrintStream out = System.out, err = System.err;
        System.setIn(new ByteArrayInputStream(framed.toByteArray()));
        System.setOut(new PrintStream(answer, true));
        try {
            KEPSignerApplet.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Null when no program frame is showing: find(null, ...) then fails every match and
        // returns null.
        applet = (KEPSignerApplet) find(frame(), KEPSignerApplet.class);
    }

    static Frame frame() {
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f.getTitle().startsWith("Örnek Yazılım")) {
                return f;
            }
        }
        return null;
    }

    static Frame frame(Class<?> type) {
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    <T> T get(String name) throws Exception {
        return get(applet, name);
    }

    /**
     * doClick runs the listeners on the calling thread, so a SecurityException from an exit
     * reaches the caller.
     */
    void click(String button) throws Exception {
        ((AbstractButton) get(button)).doClick();
    }

    /** İMZALA with the PIN; the program's own exit ends the signing thread. */
    void sign(String pin) throws Exception {
        ((javax.swing.JPasswordField) get("passwordA")).setText(pin);
        click("btImzalaA");
    }

    /** The framed answer, waiting for it up to 60 seconds. */
    JSONObject answer() throws Exception {
        // Polls 600 times, 100 ms apart, for the prefix; each call parses from the start, so
        // repeated calls give the same reply.
        for (int i = 0; i < 600 && answer.size() < 4; i++) {
            Thread.sleep(100);
        }
        byte[] bytes = answer.toByteArray();
        int length = Util.getInt(java.util.Arrays.copyOf(bytes, 4));
        return (JSONObject) new JSONParser().parse(new String(bytes, 4, length, "UTF-8"));
    }

    /** Waits until a dialog whose text holds the given part has been read. */
    static String message(String part) throws InterruptedException {
        // Matches any dialog read since the last closeAll, including ones read before this call.
        for (int i = 0; i < 600; i++) {
            synchronized (messages) {
                for (String m : messages) {
                    if (m.contains(part)) {
                        return m;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with '" + part + "' in " + messages);
    }

    static void closeAll() {
        for (Window w : Window.getWindows()) {
            if (w != keepAlive) {
                w.dispose();
            }
        }
        messages.clear();
    }

    private static void closeDialogs() {
        List<Window> pressed = new ArrayList<Window>();
        while (true) {
            for (Window w : Window.getWindows()) {
                // Progress dialogs stay open; a test reads the progress bar after signing.
                if (!(w instanceof JDialog) || !w.isShowing() || w instanceof ProgressDialog) {
                    continue;
                }
                final AbstractButton detay = (AbstractButton) find(w, AbstractButton.class);
                if (w instanceof MesajDialog && detay != null && !pressed.contains(w)) {
                    pressed.add(w);
                    // Pressed through invokeLater because a modal dialog opened by the press would
                    // block the calling thread, and this thread is the one that must close it; the
                    // message dialog itself is read on a later pass.
                    SwingUtilities.invokeLater(detay::doClick);
                    continue;
                }
                // Records the title, then " | " and each option-pane message, label text and log
                // text in depth-first order, e.g. "DETAY | <log>".
                StringBuilder text = new StringBuilder(((JDialog) w).getTitle());
                describe(w, text);
                messages.add(text.toString());
                w.dispose();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void describe(Component c, StringBuilder text) {
        if (c instanceof JOptionPane) {
            text.append(" | ").append(((JOptionPane) c).getMessage());
        } else if (c instanceof JLabel) {
            text.append(" | ").append(((JLabel) c).getText());
        } else if (c instanceof C_LogPanel) {
            text.append(" | ").append(((C_LogPanel) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                describe(child, text);
            }
        }
    }

    static AbstractButton button(Component c, String text) {
        return (AbstractButton) find(c, b -> b instanceof AbstractButton && text.equals(((AbstractButton) b).getText()));
    }

    static Component find(Component c, Class<?> type) {
        return find(c, type::isInstance);
    }

    /**
     * Pre-order: c is tested before its children, so an outer match wins over an inner one.
     */
    static Component find(Component c, Predicate<Component> match) {
        if (match.test(c)) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
