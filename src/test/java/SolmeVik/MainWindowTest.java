/*
 * Drives the item-file conversion end to end through Swing. It builds item files from fixed-size
 * records, approves them in the main window's file chooser, and checks the CSV written beside each
 * file, the modal dialog and whether the input was closed. UI steps are queued on the event
 * dispatch thread, while the test thread polls for the dialog or flushes the queue before
 * asserting. A missing input or a CSV path taken by a folder must show no dialog. A second test
 * runs the program in a child JVM and expects Cancel to end it with status zero.
 */
package SolmeVik;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainWindowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every expected CSV starts with this header, lines end in CRLF, and the whole text is
     * compared as Shift_JIS bytes.
     */
    private static final String HEADER = "名称,能力1,能力値1,能力2,能力値2,等級,素材1,素材2,素材3,説明\r\n";

    /** A record as the item file holds it: name and description stored backwards. */
    private static byte[] record(String name, String explanation, int... codes) throws Exception {
        // Each record is 457 bytes, and every byte not set below stays zero.
        byte[] r = new byte[457];
        byte[] n = name.getBytes("SJIS");
        byte[] e = explanation.getBytes("SJIS");
        r[0] = (byte) n.length;
        // The name is written backwards from byte 20, so it must fit in 20 Shift_JIS bytes: 鉄の剣 is
        // 6 bytes and lands at 20 down to 15, while ＡＢＣＤＥＦＧＨＩＪ is 20 bytes and fills bytes 20 down
        // to 1 exactly.
        for (int i = 0; i < n.length; i++) r[20 - i] = n[i];
        r[152] = (byte) e.length;
        // The description is written the same way, backwards from byte 406, with its length in
        // byte 152.
        for (int i = 0; i < e.length; i++) r[406 - i] = e[i];
        int[] offsets = {36, 42, 38, 46, 51, 142, 144, 146};
        // Codes go to these offsets in the order given, so at most eight are accepted; codes left
        // out stay zero.
        for (int i = 0; i < codes.length; i++) r[offsets[i]] = (byte) codes[i];
        return r;
    }

    private static NewJDialog waitForDialog() throws Exception {
        // Polls about every 50 ms for up to about ten seconds, since the dialog appears on the
        // event thread while this thread waits.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof NewJDialog && w.isShowing()) return (NewJDialog) w;
            }
            Thread.sleep(50);
        }
        fail("no dialog after the conversion");
        return null;
    }

    /** Approves the file in the window's chooser, closes the dialog with OK and reads the CSV. */
    private static byte[] convert(JFileChooser chooser, File file) throws Exception {
        SwingUtilities.invokeAndWait(() -> chooser.setSelectedFile(file));
        // Approval is queued with invokeLater, not invokeAndWait, because showing the modal dialog
        // blocks that event until the dialog closes, which only this thread can bring about.
        SwingUtilities.invokeLater(chooser::approveSelection);
        NewJDialog dialog = waitForDialog();
        assertTrue(dialog.isModal());
        SwingUtilities.invokeAndWait(() -> {
            for (java.awt.Component c : dialog.getContentPane().getComponents()) {
                // Clicks every button in the content pane; the dialog holds only OK.
                if (c instanceof JButton) ((JButton) c).doClick();
            }
        });
        // Running an empty task waits until the click's dispose and the rest of the approval have
        // finished, so the dialog state and the CSV are final.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(dialog.isShowing());
        String path = file.getPath();
        // The CSV name is the path with its last three characters replaced by csv, so item.dat is
        // read back as item.csv.
        return Files.readAllBytes(new File(path.substring(0, path.length() - 3) + "csv").toPath());
    }

    /** Approves a file that can't be converted: no dialog may show. */
    private static void refuse(JFileChooser chooser, File file) throws Exception {
        SwingUtilities.invokeAndWait(() -> chooser.setSelectedFile(file));
        SwingUtilities.invokeLater(chooser::approveSelection);
        // If the approval showed a modal dialog, this empty task runs inside that dialog's event
        // loop and returns while it shows, so the check below catches it; otherwise it returns
        // after the approval is done.
        SwingUtilities.invokeAndWait(() -> { });
        for (Window w : Window.getWindows()) {
            assertFalse("a failed conversion showed the dialog", w instanceof NewJDialog && w.isShowing());
        }
    }

    /** Whether this process still holds the file open. */
    private static boolean isOpen(File file) throws Exception {
        Path real = file.toPath().toRealPath();
        // Lists this process's open descriptors under /proc/self/fd, which exists only on Linux,
        // and matches each link target against the file's real path; entries that can't be read
        // count as no match.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(real);
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }

    @Test
    public void convertWritesCsvBesideTheFileAndShowsTheDialog() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(record("鉄の剣", "よく切れる", 0x88, 0x35, 0x05, 0x00, 0x9B, 0xC8, 0xCA, 0x01));
        data.write(record("ＡＢＣＤＥＦＧＨＩＪ", "", 0x18, 0x00, 0xCA, 0x00, 0x00, 0xCA, 0xCA, 0xCA));
        data.write(record("", "skipped", 0xE0, 0x11, 0x18, 0x22, 0x33, 0xCC, 0xCD, 0xCE));
        // Only the first 30 bytes are written, so the file ends partway into a record.
        data.write(record("盾", "short", 0xE0, 0x11, 0x18, 0x22, 0x33, 0xCC, 0xCD, 0xCE), 0, 30);
        File item = folder.newFile("item.dat");
        Files.write(item.toPath(), data.toByteArray());

        // A one-element array lets the lambda hand back the window it creates on the event thread.
        MainWindow[] window = new MainWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new MainWindow();
            window[0].setVisible(true);
        });
        // The chooser is expected to be the first component of the window's content pane.
        JFileChooser chooser = (JFileChooser) window[0].getContentPane().getComponent(0);

        String expected = HEADER
                + "鉄の剣,POW回復,20,不明(5),71,-8,鉄,なし,不明(1),よく切れる\r\n"
                + "ＡＢＣＤＥＦＧＨＩＪ,ATK,71,なし,71,145,なし,なし,なし,\r\n"
                // The short last record keeps none of the skipped record's bytes.
                + "盾,不明(0),71,不明(0),71,145,不明(0),不明(0),不明(0),\r\n";
        assertArrayEquals(expected.getBytes("SJIS"), convert(chooser, item));
        assertFalse("the item file was left open", isOpen(item));

        // A file that can't be opened writes no CSV and shows no dialog.
        refuse(chooser, new File(folder.getRoot(), "missing.dat"));
        assertFalse(new File(folder.getRoot(), "missing.csv").exists());
        // Nor does a file whose CSV can't be created, and the file is closed again.
        File blocked = folder.newFile("blocked.dat");
        Files.write(blocked.toPath(), data.toByteArray());
        // A folder named blocked.csv takes the CSV's place, so writing it must fail.
        folder.newFolder("blocked.csv");
        refuse(chooser, blocked);
        assertFalse("the item file was left open", isOpen(blocked));
        SwingUtilities.invokeAndWait(window[0]::dispose);
    }

    /** Started in a child JVM: opens the window through Main, then presses Cancel. */
    public static class CancelChild {
        public static void main(String[] args) throws Exception {
            Main.main(args);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (f instanceof MainWindow && f.isShowing() && f.getTitle().equals("Item.dat Analizer")) {
                        ((JFileChooser) ((MainWindow) f).getContentPane().getComponent(0)).cancelSelection();
                    }
                }
            });
            // If Cancel did not end the JVM, status 3 makes the parent test's check for zero fail.
            System.exit(3);
        }
    }

    @Test
    public void cancelEndsTheProgramWithStatusZero() throws Exception {
        // Uses the same Java installation and class path as this test, so the child finds
        // MainWindow and CancelChild; inheritIO passes its output through.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                CancelChild.class.getName()).inheritIO().start();
        // A child still running after 60 seconds fails the test rather than blocking it.
        assertTrue("the program did not end", child.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, child.exitValue());
    }
}
