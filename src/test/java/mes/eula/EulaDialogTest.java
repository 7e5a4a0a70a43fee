/*
 * Tests a Swing dialog by building it on the event thread and finding its check box, combo box,
 * text area and buttons with a depth-first walk of its component tree. It then compares the shown
 * text with the UTF-8 resource files stored beside the class. Most UI work goes through onEdt,
 * which runs a Callable on the event thread with invokeAndWait and returns its result, so each
 * assert runs only after that work is done. Tests set the default locale before opening a dialog,
 * and restoreLocale puts the saved one back after each test.
 */
package mes.eula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the real dialog under a display (Xvfb in CI), finding its parts by walking its component tree.
 */
public class EulaDialogTest {

    /**
     * Read when JUnit creates the instance for a test, which is before that test's body changes
     * the default.
     */
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void opensInTheSystemLanguageAndFallsBackToEnglish() throws Exception {
        assertOpensIn(Locale.ENGLISH, "English", "MES_EULA_UTF8_EN.txt");
        assertOpensIn(Locale.TAIWAN, "Chinese", "MES_EULA_UTF8_CN.txt");
        // French has no text of its own, so the dialog is expected to open in English.
        assertOpensIn(Locale.FRENCH, "English", "MES_EULA_UTF8_EN.txt");
    }

    @Test
    public void choosingTheOtherLanguageReplacesTheTextWithTheCaretAtTheStart() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        EulaDialog dialog = open();
        JTextArea text = find(dialog, JTextArea.class, null);
        onEdt(() -> {
            // The caret is moved off 0 first, so the later checks at 0 prove that the language
            // change reset it.
            text.setCaretPosition(10);
            find(dialog, JComboBox.class, null).setSelectedItem("Chinese");
            return null;
        });
        assertEquals(fileText("MES_EULA_UTF8_CN.txt"), text.getText());
        assertEquals(0, text.getSelectionStart());
        assertEquals(0, text.getSelectionEnd());
        dispose(dialog);
    }

    /**
     * Without the timeout, a dialog that Ok failed to close would leave the blocked modal show
     * hanging forever.
     */
    @Test(timeout = 20000)
    public void okAfterTickingReturnsFromTheModalShowAccepted() throws Exception {
        EulaDialog dialog = open();
        // A second thread plays the user, because setVisible(true) on the modal dialog blocks the
        // test thread until the dialog closes. It polls every 20 ms so that the clicks only come
        // once the dialog is showing.
        Thread user = new Thread(() -> {
            try {
                while (!dialog.isShowing()) {
                    Thread.sleep(20);
                }
                onEdt(() -> {
                    find(dialog, JCheckBox.class, null).doClick();
                    find(dialog, JButton.class, "Ok").doClick();
                    return null;
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        user.start();
        dialog.setVisible(true); // a caller's modal show, off the event thread
        assertTrue(dialog.accepted);
        // Not displayable means Ok disposed the dialog rather than just hiding it.
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void okFollowsTheBoxAndCancelOrClosingDeclines() throws Exception {
        EulaDialog dialog = open();
        JButton ok = find(dialog, JButton.class, "Ok");
        JCheckBox box = find(dialog, JCheckBox.class, null);
        assertFalse(ok.isEnabled());
        // Ok is clicked while still disabled and must not accept. Ticking the box afterwards
        // should enable it.
        onEdt(() -> { ok.doClick(); box.doClick(); return null; });
        assertFalse(dialog.accepted);
        assertTrue(ok.isEnabled());
        onEdt(() -> { box.doClick(); return null; });
        assertFalse(ok.isEnabled());
        onEdt(() -> { find(dialog, JButton.class, "Cancel").doClick(); return null; });
        assertFalse(dialog.isDisplayable());
        assertFalse(dialog.accepted);

        EulaDialog closed = open();
        // Sends the same event the window's close button would, with no button press.
        onEdt(() -> { closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)); return null; });
        assertFalse(closed.isDisplayable());
        assertFalse(closed.accepted);
    }

    @Test
    public void shownTextIsTheFileDecodedAsUtf8WithEveryLineEndingInNewline() throws Exception {
        EulaDialog dialog = open();
        JComboBox<?> chooser = find(dialog, JComboBox.class, null);
        String[] files = {"MES_EULA_UTF8_EN.txt", "MES_EULA_UTF8_CN.txt"};
        for (int i = 0; i < files.length; i++) {
            final int index = i;
            String shown = onEdt(() -> {
                chooser.setSelectedIndex(index);
                return find(dialog, JTextArea.class, null).getText();
            });
            assertEquals(fileText(files[i]), shown);
            assertTrue(shown.endsWith("\n"));
            // Checks that any CR or CRLF in the file has become a lone newline.
            assertFalse(shown.contains("\r"));
        }
        dispose(dialog);
    }

    private void assertOpensIn(Locale locale, String language, String file) throws Exception {
        Locale.setDefault(locale);
        EulaDialog dialog = open();
        assertEquals(language, find(dialog, JComboBox.class, null).getSelectedItem());
        assertEquals(fileText(file), find(dialog, JTextArea.class, null).getText());
        dispose(dialog);
    }

    private static EulaDialog open() throws Exception {
        return onEdt(EulaDialog::new);
    }

    private static void dispose(EulaDialog dialog) throws Exception {
        onEdt(() -> { dialog.dispose(); return null; });
    }

    private static String fileText(String name) throws Exception {
        try (InputStream in = EulaDialog.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * FutureTask carries the Callable's result, or its exception wrapped in ExecutionException,
     * back to the calling thread through get.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** The first component of the type, and with the text when one is given, found depth first. */
    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component child : root.getComponents()) {
            // Text is only passed for JButton lookups, so the AbstractButton cast holds. With null
            // text, the first component of the type wins.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            // Searching inside a child before its later siblings gives the depth-first order, so
            // with several matches the one met first is returned.
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when neither this container nor anything below it matches.
        return null;
    }
}
