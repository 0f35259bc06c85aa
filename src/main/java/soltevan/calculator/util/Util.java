/*
 * Static helpers and shared state for the calculator's desktop window, driven by the settings in
 * Config. They format results for display, keep the main window's size, place and state in step
 * with Config, and run first-activation and close-to-background behaviour through window
 * listeners. They also manage the tray icon and auto-start entries, serialize objects to files,
 * and provide small Swing helpers. setDialogOwner must be called before initGUI, the dialog
 * helpers or the tray code, because all of them read the stored owner. updateDecimalFormatter must
 * run before roundCalResult for the shared formatters to match the current settings.
 */
package soltevan.calculator.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.channels.FileLock;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.apfloat.Apcomplex;
import org.apfloat.Apfloat;
import org.apfloat.ApfloatMath;
import org.apfloat.ApfloatRuntimeException;

import soltevan.calculator.MainApplication;
import soltevan.calculator.MainPanel;
import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.gui.ErrorLogDialog;
import soltevan.calculator.gui.SplashInterface;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.math.MathLib;
import soltevan.calculator.math.Num;
import soltevan.calculator.track.AnalyticsConfigData;
import soltevan.calculator.track.JGoogleAnalyticsTracker;

/**
 * Collection of constants and utilities
 * 
 */
public class Util {

    /** Read from the "debug" system property. */
    public static final boolean DEBUG = Boolean.valueOf(System.getProperty("debug", "false"));
    public static final boolean APPSTORE = false;
    public static final boolean AUTO_UPDATE = true;

    public static final int MAX_DECIMAL_PLACES = 10000;

    public static final int SCIENTIFIC_NEVER = 1, SCIENTIFIC_ALWAYS = 2, SCIENTIFIC_WHEN = 3;

    public static final String MSG_REG_NAME = LicenseSMC.productName() + " Run";

    /**
     * Cached result of getAppDataDir; null until the first call builds it and creates the folders.
     */
    private static String appDataDir = null;

    /**
     * Shared formatters: formatter gives plain decimal output, eformatter gives scientific output.
     * updateDecimalFormatter reconfigures both, and roundCalResult reads both.
     */
    private static DecimalFormat formatter = new DecimalFormat(), eformatter = new DecimalFormat("0.#E0");

    /**
     * Main window used as parent for dialogs and as the window that listeners and the tray icon
     * show or hide; null until setDialogOwner is called.
     */
    private static Component dialogOwner = null;
    /**
     * Preferred text field height in pixels; applyLookAndFeel sets it to 22 or 26, and 26 is the
     * value before that call.
     */
    private static int textFieldHeight = 26;

    /**
     * Optional splash screen that progress() forwards messages to; null means messages are only
     * printed.
     */
    private static SplashInterface splash;
    /**
     * Captured once at class load, so it keeps the startup locale even if the default locale is
     * changed later.
     */
    private static final Locale defaultLocale = Locale.getDefault();

    /**
     * Analytics tracker, created at most once by analyticsInit; while it is null, analyticsTrack
     * only prints.
     */
    private static JGoogleAnalyticsTracker tracker;

    static final Map<Class<? extends Number>, MathLib<? extends Number>> mathLibs = new HashMap<Class<? extends Number>, MathLib<? extends Number>>(
            3);

    /**
     * Created lazily by installTaskbarIcon and reused on later installs; removeTaskbarIcon takes
     * it off the tray but keeps the object.
     */
    private static TrayIcon trayIcon = null;

    /**
     * Time in milliseconds of the last window deactivation, written by windowListener and read by
     * the tray click handler.
     */
    private static long lastWindowActiveTime = 0;

    /**
     * True from showCancelDialog until closeCancelDialog; the delayed dialog thread checks it to
     * skip showing a dialog for short loads.
     */
    private static boolean isLoading = false;

    /**
     * Set before the first window activation; tells windowListener whether to offer restoring the
     * previous session.
     */
    private static boolean promptBeforeLoadingTempFile;

    /**
     * Main window listener added by initGUI. It moves focus to an equation field on every
     * activation, runs one-time startup prompts on the first activation, records deactivation
     * time, and turns close requests into hide, minimize or exit.
     */
    private static final WindowAdapter windowListener = new WindowAdapter() {

        // One listener instance serves the whole run, so the startup prompts below run only on the
        // first activation even though initGUI may remove and re-add it.
        private boolean firstTime = true;

        public void windowActivated(WindowEvent e) {

            // get focus
            FunctionManager fm = FunctionManager.getInstance();
            // Falls back to the first equation panel when none is current; with no panels at all,
            // no focus request is made.
            ArrayList<EquationPanel> panels = fm.getEqPanels();
            EquationPanel currentPanel = fm.getCurrentEqPanel();
            // A null current panel with an empty list leaves currentPanel null, which the next
            // check skips.
            if (currentPanel == null && !panels.isEmpty()) {
                currentPanel = panels.get(0);
            }
            if (currentPanel != null) {
                currentPanel.getEqTextFieldCurrent().requestFocusInWindow();
            }

            // The stored trial version holds the version of the last run as a float, and 0 means
            // none was stored. With 2.1 stored and 2.2 running, the update notice appears; on a
            // first run nothing is shown.
            if (firstTime) {

                if (Config.getInstance().getTrialVersion() != 0
                        && Config.getInstance().getTrialVersion() < License.version().toFloat()) {
                    // A major version asks whether to open the what's-new page, while a minor one
                    // only shows an information message naming the old and new versions.
                    if (License.isVersionMajor()) {
                        if (0 == JOptionPane
                                .showConfirmDialog(
                                        getDialogOwner(),
                                        "Congratulations! A new feature has been added to your calculator!\n"
                                                + "Would you like to read more about it?", License.productName(),
                                        JOptionPane.YES_NO_OPTION))
                            License.showWhatsNewBlog();
                    } else {
                        JOptionPane.showMessageDialog(getDialogOwner(), "Congratulations! Your calculator is updated from v"
                            + Config.getInstance().getTrialVersion() + " to v" + License.version(), "Update",
                                JOptionPane.INFORMATION_MESSAGE);
                    }

                }

                // Records the running version, so later activations and later runs see no update;
                // analyticsInit reads the same value and gets a different answer after this point.
                Config.getInstance().setTrialVersion(License.version().toFloat());

                // Only on the first activation: Yes restores the temp file on a new thread, while
                // No or closing the dialog starts a fresh file. Either way the periodic temp-file
                // save thread is then started.
                if (promptBeforeLoadingTempFile) {
                    if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(getDialogOwner(),
                            "Program did not shut down properly last time.\n"
                                    + "Would you like to try restoring the previous session?", License.productName(),
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE))

                        new Thread() {
                            @Override
                            public void run() {
                                // Marks the run as not yet successful before the restore starts.
                                Config.getInstance().setLastRunSuccessful(false);
                                MainPanel.getInstance().openTempFile();
                                MainPanel.getInstance().startSaveTempFileThread();
                            }
                        }.start();
                    else {
                        // The true argument to newFile is passed as is; after the new file exists,
                        // periodic temp saving starts just as on the restore path.
                        MainPanel.getInstance().newFile(true);
                        MainPanel.getInstance().startSaveTempFileThread();
                    }

                }
            }

            // Cleared after every activation, so the prompts above can never repeat during this
            // run.
            firstTime = false;
        }

        public void windowDeactivated(WindowEvent e) {
            // Kept so a tray click soon after the window lost focus can still count the window as
            // active.
            lastWindowActiveTime = System.currentTimeMillis();
        }

        @Override
        public void windowClosing(WindowEvent arg0) {

            // Applies only on non-Linux systems where License.isSMC() is true. Config code 0 marks
            // the first close: auto-start and taskbar mode 2 are switched on, then code becomes 1
            // so this runs once.
            if (License.isSMC() && !License.isLinuxOS()) {
                if (Config.getInstance().getCode() == 0) {
                    // switch to background mode once and notify the user
                    Config.getInstance().setAutoStart(true);
                    // Taskbar mode 2 is nonzero, so processTaskbarIcon installs the tray icon, but
                    // it is not mode 1, so a later close minimizes the window instead of hiding
                    // it.
                    Config.getInstance().setTaskbar(2);
                    try {
                        MainPanel.getInstance().getSettingPanel().updateGUI();
                        Util.processStartup();
                        Util.processTaskbarIcon();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Set even when applying the new settings threw above, because errors there
                    // are only printed, so the switch to background mode is never attempted twice.
                    Config.getInstance().setCode(1);
                    JOptionPane
                            .showMessageDialog(
                                    getDialogOwner(),
                                    "For faster launch time this calculator will continue running in the background.\n"
                                            + "You can change this behavior by clicking on View > Settings menu.",
                                    "Optimized Settings", JOptionPane.INFORMATION_MESSAGE);
                }

            }

            // With auto-start on, closing never exits. On macOS or in taskbar mode 1 the window is
            // hidden, and otherwise it is minimized. With auto-start off the application exits.
            if (Config.getInstance().isAutoStart()) {
                // minimize to system tray
                if (License.isMacOS() || Config.getInstance().getTaskbar() == 1) {
                    getDialogOwner().setVisible(false);
                } else {
                    getDialogOwnerAsJFrame().setState(JFrame.ICONIFIED);
                }

            } else
                MainPanel.getInstance().exit();
        }
    };

    /**
     * Stores the window size and position in Config, but only in normal state, so a maximized or
     * minimized window does not overwrite the restored bounds that initGUI applies.
     */
    private static final ComponentAdapter sizeListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
            // unmaximized (normal) state
            if (Util.getDialogOwnerAsJFrame().getExtendedState() == JFrame.NORMAL) {
                // Assumes the dialog owner is a JFrame, since getDialogOwnerAsJFrame returns null
                // otherwise.
                Config.getInstance().setWindowSize(e.getComponent().getSize());
            }
        }

        @Override
        public void componentMoved(ComponentEvent e) {
            if (Util.getDialogOwnerAsJFrame().getExtendedState() == JFrame.NORMAL) {
                Config.getInstance().setWindowLocation(e.getComponent().getLocation());
            }
        }
    };

    /**
     * Stores every new frame state, such as maximized, which initGUI reapplies with
     * setExtendedState on the next start.
     */
    private static final WindowStateListener windowStateListener = new WindowStateListener() {
        @Override
        public void windowStateChanged(WindowEvent arg0) {
            Config.getInstance().setWindowState(arg0.getNewState());
        }
    };

    static {
        // With this set, parsing through getFormatter() returns BigDecimal values instead of Long
        // or Double.
        formatter.setParseBigDecimal(true);
    }

    /**
     * At JVM exit, temp-file saving is stopped before Updater.install runs, so the updater runs
     * after the last periodic save has been stopped.
     */
    public static void addShutdownThread() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                MainPanel.getInstance().stopSaveTempFileThread();
                Updater.install();
                System.out.println("Exit.");
            }
        });
    }

    public static void setTextFieldHeight(int height) {
        textFieldHeight = height;
    }

    public static int getTextFieldHeight() {
        return textFieldHeight;
    }

    /**
     * Rebuilds the separators from Config's number format. Format 0 gives 1,234.5; format 1 gives
     * 1 234.5; format 2 gives 1 234,5 (the gaps are no-break spaces); format 3 gives 1.234,5. Any
     * other value keeps the default locale's symbols.
     */
    public static void updateDecimalFormatter() {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
        switch (Config.getInstance().getNumberFormat()) {
        case 0: // normal
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(',');
            break;
        case 1:
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator('\u00A0');
            break;
        case 2:
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator('\u00A0');
            break;
        case 3:
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator('.');
            break;
        default:
            break;
        }

        // Both formatters share one set of symbols, so plain and scientific output use the same
        // separators.
        formatter.setDecimalFormatSymbols(dfs);
        eformatter.setDecimalFormatSymbols(dfs);

        updateDecimalFormatter(formatter);
        // The expression parser follows the same symbols. When the decimal mark is a comma,
        // function arguments are separated by ';' instead, so that "f(1,5;2)" stays unambiguous.
        updateDecimalFormatter(eformatter);

        // update other settings
        MathExpression.PARAMETER_COMMA_CHAR = (dfs.getDecimalSeparator() == ',' ? ';' : ',');
        MathExpression.DECIMAL_CHAR = dfs.getDecimalSeparator();
        MathExpression.GROUP_CHAR = dfs.getGroupingSeparator();

    }

    /**
     * Fixed decimal places set a minimum of fraction digits, and limited decimal places set a
     * maximum. With 2 places, both on, and half-even rounding, 1 shows as "1.00" and 1.236 as
     * "1.24". With neither, there is no padding and in effect no cap.
     */
    private static void updateDecimalFormatter(DecimalFormat df) {

        // Use comma separator?
        df.setGroupingUsed(Config.getInstance().isComma());

        // Set decimal places visible
        // with fixed decimal places the fraction is padded, e.g. "1.00" and "2.00"
        int decimalPlaces = Config.getInstance().getDecimalPlaces();
        df.setMinimumFractionDigits(Config.getInstance().isFixDecimalPlaces() ? decimalPlaces : 0);
        df.setMaximumFractionDigits(Config.getInstance().isLimitDecimalPlaces() ? decimalPlaces : Integer.MAX_VALUE);

    }

    /**
     * Turns a result into display text. Null gives an empty string. Num and Float values return
     * their own toString. Every other value is converted to the output base and, in base 10,
     * formatted according to the scale limit, the rounding settings and the scientific mode.
     */
    public static String roundCalResult(Number result) {

        if (result == null) {
            return "";
        } else if (result instanceof Num) { // for Error, INF and -INF numbers
            return result.toString();
        } else if (result instanceof Float) {
            return result.toString();
        } else {
            if (result instanceof Double) {
                // Rounds a double to 15 significant digits below magnitude 1, or to 14 fraction
                // digits otherwise, to hide binary noise. For example, 0.30000000000000004 becomes
                // "3.00000000000000e-01" and parses back as 0.3. Locale.ROOT keeps '.' as the
                // decimal mark so Double.valueOf can parse the text.
                result = Double.valueOf(String.format(Locale.ROOT, Math.abs((Double) result) < 1 ? "%.14e" : "%.14f", result));
            }

            // In any base other than 10, the converted value is returned as text from the math
            // library, so decimal places, grouping and scientific mode do not apply.
            result = Evaluator.getInstance().getMath().toRadix(result, Config.getInstance().getOutputBase());

            // for non-base 10 number, don't process any further.
            if (Config.getInstance().getOutputBase() != 10) {
                return Evaluator.getInstance().getMath().toString(result);
            }

            int decimalPlaces = Config.getInstance().getDecimalPlaces();

            // check scale limit
            if (result instanceof Apfloat
                    && (((Apfloat) result).scale() > Integer.MAX_VALUE || ((Apfloat) result).scale() < Integer.MIN_VALUE)) {

                // round it
                if (Config.getInstance().isLimitDecimalPlaces()) {
                    // Rounds to scale plus decimalPlaces significant digits. A scale of 3 with 2
                    // places keeps 5 digits, so 123.456 would become 123.46. A scale at or below
                    // -decimalPlaces means every digit lies past the visible places, and rounding
                    // is skipped.
                    long scale = ((Apfloat) result).scale();
                    if (scale > -decimalPlaces) {
                        result = ApfloatMath.round((Apfloat) result, scale + decimalPlaces, RoundingMode.HALF_UP);
                    }

                    // rounded to zero
                    if (Apcomplex.ZERO.compareTo((Apfloat) result) == 0)
                        return result.toString();

                }

                // This branch never converts to BigDecimal. In never-scientific mode the value is
                // printed in plain notation, and if the library throws, a short warning is logged
                // and the default text is used.
                if (Config.getInstance().getShowScientific() == Util.SCIENTIFIC_NEVER) {

                    try {
                        return ((Apfloat) result).toString(true);
                    } catch (ApfloatRuntimeException e) {
                        printStackTraceShort(e);
                        return result.toString();
                    }
                }
                // display what we have
                else
                    return result.toString();

            } else
                // check scientific format
                if (result instanceof Apfloat) {
                // convert to native type for better performance
                result = new BigDecimal(result.toString());
            }

            // Any scientific setting other than the three constants leaves this false, so plain
            // formatting is used.
            boolean useScientific = false;

            switch (Config.getInstance().getShowScientific()) {
            case SCIENTIFIC_NEVER:
                useScientific = false;
                break;

            case SCIENTIFIC_ALWAYS:
                useScientific = true;
                break;

            case SCIENTIFIC_WHEN:
                // Reads the exponent from the scientific text. "4.5E-7" gives -7 and "1.2E12"
                // gives 12. Scientific output is chosen when the absolute exponent reaches the
                // configured maximum.
                String scientific = eformatter.format(result);
                int eNumber = Integer.parseInt(scientific.substring(scientific.indexOf('E') + 1));

                // use scientific
                useScientific = (Math.abs(eNumber) >= Config.getInstance().getScientificMaxE());

                if (!useScientific) {
                    /*
                     * a small number whose exponent exceeds the visible fraction digits would round away in decimal form,
                     * e.g. 0.00000045 --> 0.0000005; the scientific form 5.0E-7 doesn't have this problem
                     */

                    if (eNumber >= 0)
                        ;
                    // use formatter
                    else {
                        // Returns scientific text when plain output would round the value away.
                        // With 6 visible fraction digits, 0.00000045 has exponent -7, and 7 > 6
                        // gives "4.5E-7" instead of a rounded decimal. Non-negative exponents are
                        // never affected.
                        if (Math.abs(eNumber) > formatter.getMaximumFractionDigits())
                            return scientific;
                    }

                }

                break;
            }

            if (useScientific) {
                return eformatter.format(result);
            } else {
                return formatter.format(result);
            }
        }
    }

    /**
     * May be null before setDialogOwner; JOptionPane then falls back to a default frame.
     */
    public static Component getDialogOwner() {
        return dialogOwner;
    }

    /**
     * Returns null when the owner is unset or is not a JFrame, and many callers here dereference
     * the result without checking.
     */
    public static JFrame getDialogOwnerAsJFrame() {
        return (dialogOwner instanceof JFrame ? (JFrame) dialogOwner : null);
    }

    public static void setDialogOwner(Component dialogOwner) {
        Util.dialogOwner = dialogOwner;
    }

    /**
     * Math.random()*5 truncates to 0 through 4, so the license popup appears on about one call in
     * five.
     */
    public static void randomPopup() {
        int r = (int) (Math.random() * 5);
        System.out.println("r = " + r);
        if (r != 4)
            return;

        License.popup();
    }

    /**
     * Accepts the applet only when its code base host, in lower case, ends with one of three fixed
     * domain suffixes; any other host throws a RuntimeException with a message pointing to the
     * main site.
     */
    public static void verifyAppletHost(Applet applet) {
        // verify host
        URL url = applet.getCodeBase();
        System.out.println(url);
        String host = url.getHost().toLowerCase();
        System.out.println(host);
        if (host.endsWith("calculator-site.example") || host.endsWith("calculator-site-alt.example") || host.endsWith("personal-site.example"))
            ;
        else
            throw new RuntimeException("Invalid location. Please visit www.calculator-site.example and find this applet there.");
    }

    public static void reportError(JApplet applet, Throwable e) {
        e.printStackTrace();

        // Builds the message the same way as getMessage, but falls back to the exception's own
        // toString whenever the combined text is shorter than 5 characters, not only when it is
        // empty.
        String msg = "";
        // combine name with type
        if (e.getCause() != null)
            msg += e.getCause().toString();

        if (e.getMessage() != null && !msg.equals(""))
            msg += ": ";

        if (e.getMessage() != null) {
            msg += e.getMessage();
        }

        if (msg.length() < 5)
            msg = e.toString();

        JOptionPane.showMessageDialog(applet,
                "Loading applet failed! The error is: \n" + "\"" + msg + "\"\n"
                        + " Please use the form below to report this error message!", "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Closes any loading dialog first so the error dialog is not left behind it. A Yes answer
     * opens the error log dialog through sendErrorLog.
     */
    public static void reportError(String message) {
        closeCancelDialog();

        String msg = message + "\n" + "Would you like to send us the error log to help you with this problem?";

        System.out.println("ReportError: " + msg);

        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(getDialogOwner(), msg, "Error", JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE))
            sendErrorLog();
    }

    public static void sendErrorLog() {
        try {
            // Any failure to read the log or build the dialog is shown as an error message instead
            // of propagating.
            new ErrorLogDialog(Log.getLogString()).setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(Util.getDialogOwner(), "Unable to read error log: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void reportError(Throwable e) {
        e.printStackTrace();
        reportError(getMessage(e));
    }

    /**
     * Combines the cause's toString with the exception's message, separated by ": " when both
     * exist, and prefixes "Error: ". A RuntimeException("bad") with no cause gives "Error: bad".
     * With neither cause nor message, the exception's toString is used.
     */
    public static String getMessage(Throwable e) {
        String msg = "";
        // combine name with type
        if (e.getCause() != null)
            msg += e.getCause().toString();

        if (e.getMessage() != null && !msg.equals(""))
            msg += ": ";

        if (e.getMessage() != null) {
            msg += e.getMessage();
        }

        if (msg.equals("")) {
            msg = e.toString();
        }

        return "Error: " + msg;

    }

    /**
     * Look and feel 0 selects the system look, 1 the cross-platform look, and any other value a
     * fixed third-party class plus a few UIManager tweaks. If setting it fails, the error is
     * printed and the current look stays.
     */
    public static void applyLookAndFeel() {
        int laf = Config.getInstance().getLookAndFeel();

        // Text fields are 26 pixels high for look 2 and for the system look on macOS, and 22
        // pixels in every other case.
        if ((laf != 2) && (!License.isMacOS() || laf != 0))
            setTextFieldHeight(22);
        else
            setTextFieldHeight(26);

        System.out.println("Setting Look & Feel to: " + laf);

        try {
            // Set System L&F
            if (laf == 0) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } else if (laf == 1) {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            }

            // apply customizations
            else {
                UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
                UIManager.put("Component.visualMargin", new Insets(2, 2, 2, 2));

                UIManager.put("ScrollBar.placeButtonsTogether", "false");
                UIManager.put("TextField.autoSelect", "false");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the enabled flag on the container and on every descendant. Swing components are all
     * Containers, so the recursion reaches nested children.
     */
    public static void enable(Container component, boolean enabled) {
        component.setEnabled(enabled);

        for (Component c : component.getComponents()) {

            // recursion
            if (c instanceof Container) {
                enable((Container) c, enabled);
            } else
                c.setEnabled(enabled);
        }
    }

    /**
     * Writes one object with Java serialization, replacing the file's content. All exceptions are
     * caught and printed, so callers cannot tell whether the save succeeded.
     */
    public static void saveObject(Object object, File file) {

        try {

            System.out.println("Saving file: " + file.toString());

            // Creates the file if it is absent; FileOutputStream then truncates any existing
            // content.
            file.createNewFile();
            OutputStream os = new FileOutputStream(file);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(os);
                oos.writeObject(object);
                oos.close();
            } finally {
                os.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the per-user settings folder once and caches it. On Windows it is APPDATA; on macOS
     * it is ~/Library/Preferences/; on Linux it is the home folder; on other systems it is an
     * empty string that becomes the root separator. A "Soltevan" folder and then a product-name
     * folder are added below that base.
     */
    public static String getAppDataDir() {
        if (appDataDir == null) {
            String sep = System.getProperty("file.separator");

            if (License.isWinOS())
                appDataDir = System.getenv("APPDATA");
            else if (License.isMacOS())
                appDataDir = System.getProperty("user.home") + "/Library/Preferences/";
            else if (License.isLinuxOS())
                appDataDir = System.getProperty("user.home");
            else
                appDataDir = "";

            // Guarantees exactly one separator before the next segment, whether or not the base
            // already ends with one.
            if (!appDataDir.endsWith(sep)) {
                appDataDir += sep;
            }

            // hidden folder for linux
            if (License.isLinuxOS())
                appDataDir += ".";

            // On Linux the segment is ".Soltevan", which makes the folder hidden, for example
            // ~/.Soltevan/.
            appDataDir += "Soltevan" + sep;

            File dir = new File(appDataDir);
            if (!dir.exists()) {
                System.out.println("Creating dir: " + appDataDir);
                // mkdir creates one level only, which is why the two levels are created one after
                // the other. A failure is only printed, and the path is still cached and returned.
                if (!dir.mkdir())
                    System.out.println("Creating dir FAILED!");
            }

            appDataDir += License.productName() + sep;

            dir = new File(appDataDir);
            if (!dir.exists()) {
                System.out.println("Creating dir: " + appDataDir);
                if (!dir.mkdir())
                    System.out.println("Creating dir FAILED!");
            }

        }
        return appDataDir;
    }

    /**
     * Returns null for a missing file. Read and deserialization errors propagate to the caller,
     * and the stream is closed even when reading throws.
     */
    public static Object loadObject(File file) throws IOException, ClassNotFoundException {

        System.out.println("Loading file: " + file.toString());

        if (!file.exists()) {
            System.out.println("File does not exist!");
            return null;
        }

        InputStream is = new FileInputStream(file);
        Object object;
        try {
            ObjectInputStream ois = new ObjectInputStream(is);
            object = ois.readObject();
            ois.close();
        } finally {
            is.close();
        }

        return object;

    }

    /**
     * Returns null if building the File from the configured path throws, for example for a null
     * path.
     */
    public static File getFileChooserDir() {
        File dir = null;

        try {
            dir = new File(Config.getInstance().getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dir;
    }

    public static void adjustComboBoxSize(JComboBox<String> cb) {
        // Requests the small size variant through a client property that look and feels may read;
        // the cross-platform look (1) also caps the height at 20 pixels.
        cb.putClientProperty("JComponent.sizeVariant", "small");

        if (Config.getInstance().getLookAndFeel() == 1) {
            cb.setMaximumSize(new Dimension(Short.MAX_VALUE, 20));
        }

    }

    /**
     * Percent-encodes only '=' and '&', so "a=b&c" becomes "a%3Db%26c"; all other characters pass
     * through unchanged.
     */
    public static String processHTMLFormParams(String s) {
        return s.replaceAll("=", "%3D").replaceAll("&", "%26");
    }

    public static void resetAllSettings() {
        String msg = "This will reset the following options to their default values:\n" + "\nWindow Size \n" + "AutoUpdateCheck \n"
                + "AngleUnit \n" + "Fraction \n" + "Precision \n" + "Number of Decimal Places \n" + "Scientific Format \n"
                + "\n";

        msg = msg + "Reset these options to default?";

        // On OK, Config is reset and initGUI reapplies the window and panel settings. If the reset
        // changed the look and feel, the system theme menu item is selected to match.
        if (JOptionPane.showConfirmDialog(getDialogOwnerAsJFrame(), msg, "Reset Settings", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            // reset
            int laf = Config.getInstance().getLookAndFeel();
            Config.getInstance().resetToDefault();
            if (laf != Config.getInstance().getLookAndFeel())
                MainApplication.getInstance().getMenuBar().getSystemThemeMenuItem().setSelected(true);

            initGUI();
        }

    }

    /**
     * Initialize GUI values
     */
    public static void initGUI() {
        // Applies Config to the main window and panels. It is called again after a settings reset,
        // and it requires the dialog owner to be a JFrame.
        Config c = Config.getInstance();
        JFrame mainWindow = Util.getDialogOwnerAsJFrame();

        // Removing the listeners first keeps each one registered exactly once, however often
        // initGUI runs; they are added back at the end.
        mainWindow.removeWindowListener(windowListener);
        mainWindow.removeComponentListener(sizeListener);
        mainWindow.removeWindowStateListener(windowStateListener);

        // top most
        mainWindow.setAlwaysOnTop(c.isAlwaysOnTop());

        // for first time cal must grab preferred size from panel,
        Dimension size = c.getWindowSize();
        // With no saved size, the frame is packed and its preferred size is used.
        if (size == null) {
            mainWindow.pack();
            size = mainWindow.getPreferredSize();
        }
        Dimension minSize = mainWindow.getMinimumSize();

        // minimum width on Mac
        if (License.isMacOS()) {
            // On macOS the minimum width is forced to 370 pixels, and the minimum height is kept.
            mainWindow.setMinimumSize(new Dimension(370, minSize.height));
        }

        else {
            mainWindow.setMinimumSize(minSize);

        }

        // make sure size stays within the jvm screen limit
        Dimension jvmscreensize = Toolkit.getDefaultToolkit().getScreenSize();
        // Clamps the size to the screen; a saved 2500x900 on a 1920x1080 screen becomes 1920x900.
        size.setSize(Math.min(size.width, jvmscreensize.width), Math.min(size.height, jvmscreensize.height));
        mainWindow.setSize(size);

        // adjust windows's location on screen
        Point location = c.getWindowLocation();
        // Moves the window back on screen. With a 1920-pixel-wide screen and an 800-pixel-wide
        // window saved at x 1500, 1500+800 > 1920, so x becomes 1120.
        if (location.x + size.width > jvmscreensize.width)
            location.x = jvmscreensize.width - size.width;
        if (location.y + size.height > jvmscreensize.height)
            location.y = jvmscreensize.height - size.height;

        // no negative coord plz
        location.x = Math.max(0, location.x);
        // Applied after the right and bottom adjustment, so a negative result there ends up at 0
        // and the left and top edges win.
        location.y = Math.max(0, location.y);
        mainWindow.setLocation(location);

        // restore the saved window state
        mainWindow.setExtendedState(c.getWindowState());

        // Brings the always-on-top button, keyboard, decimal and settings panels in line with
        // Config. A divider location of -1 makes each split pane use its components' preferred
        // sizes.
        MainPanel.getInstance().getOnTopToggleButton().setSelected(c.isAlwaysOnTop());
        MainPanel.getInstance().getKeyboard().init();
        MainPanel.getInstance().getDecimalPanel().init();
        MainPanel.getInstance().getSettingPanel().init();
        MainPanel.getInstance().getDialogSplitPane().setDividerLocation(-1);
        MainPanel.getInstance().getResultSplitPane().setDividerLocation(-1);

        // apply listeners
        mainWindow.addWindowListener(windowListener);
        mainWindow.addComponentListener(sizeListener);
        mainWindow.addWindowStateListener(windowStateListener);

    }

    /**
     * Installs the tray icon only when the taskbar setting is nonzero and the previous setting was
     * 0, so an icon already shown is not added again. A setting of 0 removes the icon.
     */
    public static void processTaskbarIcon() throws Throwable {
        if (Config.getInstance().getTaskbar() > 0) {
            if (Config.getInstance().getTaskbarPrevious() == 0)
                installTaskbarIcon();
        } else
            removeTaskbarIcon();

    }

    /**
     * Registers or removes auto-start for the current platform. Web Start delegates to Webstart;
     * Windows uses a Startup-folder shortcut; macOS uses a LaunchAgents plist. Any other platform
     * does nothing.
     */
    public static void processStartup() throws Throwable {

        if (License.isWebstart()) {
            Webstart.processStartup();
        } else if (License.isWinOS()) {
            // a shortcut in the Startup folder, managed by a VBScript

            String shortcutPath = "wsc.SpecialFolders(\"Startup\") & \"\\" + License.productName() + ".lnk\"";

            String script;

            // create a shortcut
            if (Config.getInstance().isAutoStart()) {
                // The executable is expected one folder above the working directory and named
                // after the product. If it is missing, auto-start fails with an exception instead
                // of creating a broken shortcut.
                File newtarget = new File(getParentDir() + "\\" + License.productName() + ".exe");
                if (!newtarget.exists()) {
                    throw new RuntimeException("Autostart failed! Cannot find " + newtarget.getAbsolutePath());
                }

                // The generated script makes the shortcut launch the program with -autostart.
                script = "Set wsc = WScript.CreateObject(\"WScript.Shell\")\n";
                script += "Set lnk = wsc.CreateShortcut(" + shortcutPath + ")\n";
                script += "lnk.targetpath = \"" + newtarget.getAbsolutePath() + "\"\n";
                script += "lnk.arguments = \"-autostart\"\n";
                script += "lnk.save\n";
            }
            // remove the shortcut
            else {
                // The removal script deletes the shortcut only if it exists, so turning auto-start
                // off twice is harmless.
                script = "Set wsc = WScript.CreateObject(\"WScript.Shell\")\n";
                script += "Set obj = CreateObject(\"Scripting.FileSystemObject\")\n";
                script += "If obj.FileExists(" + shortcutPath + ") Then ";
                script += "obj.DeleteFile(" + shortcutPath + ")\n";
            }

            // The script is written to a fixed name in the temp folder, overwriting any previous
            // one, and runs through wscript without waiting for it to finish.
            File vbs = new File(System.getProperty("java.io.tmpdir") + "\\tray.vbs");
            FileWriter fstream = new FileWriter(vbs);
            fstream.write(script);
            fstream.close();

            Runtime.getRuntime().exec(new String[] { "wscript", vbs.getPath() });
        }

        // Mac
        else if (License.isMacOS()) {
            // The product name without spaces forms both the plist file name and its Label.
            String PRODUCT_NO_SPACE = License.productName().replace(" ", "");
            String home = System.getProperty("user.home");
            System.out.println(home);
            File targetFile = new File(home + "/Library/LaunchAgents/com.soltevan." + PRODUCT_NO_SPACE + ".plist");
            System.out.println(targetFile);

            // Turning auto-start off just deletes the plist; a missing file is not an error.
            if (!Config.getInstance().isAutoStart()) {
                targetFile.delete();
            } else {

                // The program is expected in the MacOS folder next to the working directory's
                // parent; a missing binary throws before any plist is written.
                String programPath = getParentDir() + "/MacOS/" + License.productName();

                File f = new File(programPath);
                if (!f.exists()) {
                    throw new RuntimeException("Autostart failed! Cannot find " + programPath);
                }

                String plist = "";
                plist += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
                plist += "<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \n";
                plist += "    \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n";
                plist += "<plist version=\"1.0\">\n";
                plist += "<dict>\n";
                plist += "    <key>Label</key>\n";
                plist += "\t<string>com.soltevan." + PRODUCT_NO_SPACE + "</string>\n";
                plist += "    <key>ProgramArguments</key>\n";
                plist += "\t<array>\n";
                plist += "\t    <string>" + programPath + "</string>\n";
                plist += "\t    <string>-autostart</string>\n";
                plist += "\t</array>\n";
                plist += "    <key>RunAtLoad</key>\n";
                plist += "\t<true/>\n";
                plist += "    <key>ProcessType</key>\n";
                plist += "\t<string>Interactive</string>\n";
                plist += "</dict>\n";
                plist += "</plist>\n";
                plist += "\n";
                System.out.println(plist);

                // Only the LaunchAgents folder itself is created if missing. RunAtLoad in the
                // plist makes the system start the program with -autostart at login.
                targetFile.getParentFile().mkdir();

                targetFile.createNewFile();
                targetFile.setExecutable(true, false);

                FileWriter fstream = new FileWriter(targetFile);
                fstream.write(plist);
                fstream.close();

            }
        }
    }

    /**
     * Drops the last segment of the working directory, so "/a/b/c" gives "/a/b". A path without a
     * separator makes substring throw.
     */
    private static String getParentDir() {
        String userDir = System.getProperty("user.dir");
        return userDir.substring(0, userDir.lastIndexOf(System.getProperty("file.separator")));
    }

    public static void popTaskbarMsg(String msg) {
        try {
            // Any Throwable is caught and only logged, including the case where trayIcon is still
            // null because no icon was installed.
            trayIcon.displayMessage(License.productName(), msg, TrayIcon.MessageType.INFO);
        } catch (Throwable e) {
            // java 6
            System.out.println("Unsupported Java6 call!!");
        }
    }

    public static void setSplash(SplashInterface splashScreen) {
        splash = splashScreen;

    }

    /**
     * Always prints the message, and also shows it on the splash screen when one is set.
     */
    public static void progress(String s) {
        System.out.println(s);
        if (splash != null)
            splash.progress(s);
    }

    /**
     * Centers the dialog over the owner. An owner at (100,100) sized 800x600 and a dialog of
     * 400x200 give (300,300). The dialog must already have its size, for example from pack().
     */
    public static void centerizeDialog(JDialog dialog) {

        dialog.setLocation(dialogOwner.getLocation().x + (dialogOwner.getWidth() - dialog.getWidth()) / 2,
                dialogOwner.getLocation().y + (dialogOwner.getHeight() - dialog.getHeight()) / 2);
    }

    public static Locale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Splits the version on '.', '_' or '-'. "1.6.0_45" uses index 1 and 6 >= 6 gives true.
     * "17.0.2" uses index 0 and gives true. "1.5.0" gives false, as does a part that is not a
     * number.
     */
    public static boolean isJava6OrSuperior() {
        String str[] = System.getProperty("java.version").split("\\.|_|-");
        // 1.6.0_45 up to Java 8; from Java 9 on the major number comes first, e.g. 17.0.2
        int i = str[0].equals("1") ? 1 : 0;
        if (str.length > i) {
            try {
                if (Integer.parseInt(str[i]) < 6) {
                    return false;
                } else
                    return true;
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }

    }

    public static void replaceTabWithFocusTransfer(KeyEvent e) {
        // Any modifier, not only Shift, sends focus backward. Consuming the event keeps a tab
        // character out of the text.
        if (e.getKeyCode() == KeyEvent.VK_TAB) {
            System.out.println(e.getModifiers());
            // shift+tab
            if (e.getModifiers() > 0) {
                ((Component) e.getSource()).transferFocusBackward();
            } else {
                ((Component) e.getSource()).transferFocus();
            }

            e.consume();
        }
    }

    /**
     * Stops layouts from stretching the combo box past its preferred size.
     */
    public static void adjustComboBoxMaxSize(JComboBox<String> cb) {
        cb.setMaximumSize(cb.getPreferredSize());

    }

    /**
     * 
     * @param button
     *            the button to be resized
     * @param sizeSrcButton
     *            the button used as a size source
     * @param keepWidth
     *            if true, keep the button's own preferred width and only take the height from the source button
     */
    public static void resizeButton(JButton button, JButton sizeSrcButton, boolean keepWidth) {
        // Reset the button preferred size so its natural preferred width is used
        if (keepWidth)
            button.setPreferredSize(null);

        // Height always comes from the source button. With a source of 80x30 and keepWidth, a
        // button whose natural width is 120 becomes 120x30; otherwise it becomes 80x30. Minimum,
        // preferred and maximum are all set so layouts cannot stretch it.
        Dimension srcPrefSize = sizeSrcButton.getPreferredSize();
        Dimension size = new Dimension(keepWidth ? button.getPreferredSize().width : srcPrefSize.width, srcPrefSize.height);

        button.setMinimumSize(size);
        button.setPreferredSize(size);
        button.setMaximumSize(size);

        // fix layout issues
        button.revalidate();
    }

    /**
     * Throws when the platform has no system tray. The icon, its click handler and its menu are
     * built only once; every call adds it to the tray again.
     */
    private static void installTaskbarIcon() throws Throwable {
        System.out.println("Installing Taskbar Icon...");
        if (!SystemTray.isSupported()) {
            throw new Exception("System Tray Icon is not supported!");
        }

        if (trayIcon == null) {

            Image image;
            // macOS builds where License.isSMC() is true use a bundled tray image; all others
            // reuse the main window's icon image.
            if (License.isMacOS() && License.isSMC())
                image = Toolkit.getDefaultToolkit().getImage(MainApplication.class.getResource("/soltevan/calculator/icons/traymac.gif"));
            else
                image = getDialogOwnerAsJFrame().getIconImage();

            trayIcon = new TrayIcon(image, License.productName());

            // scale the image to the tray size
            trayIcon.setImageAutoSize(true);

            // A left click toggles the window: a single click on a visible, non-minimized window
            // that counts as active hides or minimizes it, and any other case brings it to the
            // front.
            trayIcon.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent arg0) {

                    // left click
                    if (arg0.getButton() == MouseEvent.BUTTON1) {

                        // the window still counts as active for a second after it was deactivated
                        int slack = !getDialogOwnerAsJFrame().isActive()
                                && ((System.currentTimeMillis() - lastWindowActiveTime) >= 1000) ? 0 : 1;

                        // slack is 0 only when the window is inactive and was deactivated at least
                        // 1000 ms ago. Clicking the tray itself can take focus from the window, so
                        // a window deactivated 300 ms ago still hides, while one deactivated 5 s
                        // ago is brought forward. A double-click always brings it forward.
                        if (getDialogOwner().isVisible() && getDialogOwnerAsJFrame().getState() != JFrame.ICONIFIED
                                && slack != 0 && arg0.getClickCount() <= 1) {

                            // hide or minimize
                            if (License.isMacOS() || Config.getInstance().getTaskbar() == 1) {
                                getDialogOwner().setVisible(false);
                            }

                            else {
                                getDialogOwnerAsJFrame().setState(JFrame.ICONIFIED);
                            }

                        } else {
                            MainApplication.getInstance().showAndBringToFront();
                        }

                    }

                }

            });

            // The Open and Exit menu is attached everywhere except macOS.
            if (!License.isMacOS()) {
                MenuItem open = new MenuItem("Open");
                open.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        MainApplication.getInstance().showAndBringToFront();
                    }
                });

                MenuItem exit = new MenuItem("Exit");
                exit.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        MainPanel.getInstance().exit();
                    }
                });

                PopupMenu trayMenu = new PopupMenu();
                trayMenu.add(open);
                trayMenu.add(exit);

                trayIcon.setPopupMenu(trayMenu);
            }

        }

        SystemTray tray = SystemTray.getSystemTray();

        tray.add(trayIcon);

    }

    /**
     * Does nothing when the tray is unsupported; the icon object is kept for a later reinstall.
     */
    private static void removeTaskbarIcon() {
        System.out.println("Removing Taskbar Icon...");

        if (!SystemTray.isSupported()) {
            return;
        }

        SystemTray tray = SystemTray.getSystemTray();

        tray.remove(trayIcon);

    }

    public static void printTable(JTable table, PrinterJob pj, PrintRequestAttributeSet attr) throws PrinterException {
        // Prints scaled to page width with no header or footer, no print dialog and no progress
        // dialog, on the printer job's selected service.
        table.print(JTable.PrintMode.FIT_WIDTH, null, null, false, attr, false, pj.getPrintService());
    }

    /**
     * Assumes the spinner uses a DefaultEditor, whose text field receives select-on-focus.
     */
    public static void applySelectOnFocus(JSpinner spinner) {
        applySelectOnFocus(((JSpinner.DefaultEditor) (spinner.getEditor())).getTextField());

    }

    public static void applySelectOnFocus(final JTextComponent textField) {
        textField.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent arg0) {
            }

            // Each focus gain starts a thread that waits 250 ms on macOS or 25 ms elsewhere, then
            // selects all text on the event thread. The selection therefore happens after the
            // focus event itself has been handled.
            public void focusGained(final FocusEvent e) {
                // select all after a short delay, on the event dispatch thread
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(License.isMacOS() ? 250 : 25);
                        } catch (InterruptedException e1) {
                        }

                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                ((JTextComponent) e.getSource()).selectAll();
                            }
                        });

                    }
                }).start();
            }
        });
    }

    /**
     * Does nothing in debug mode or once a tracker exists. The stored trial version is compared
     * before the first window activation overwrites it, so this must run earlier to report a new
     * install or an update.
     */
    public static void analyticsInit() {
        if (DEBUG)
            return;

        if (tracker != null)
            return;

        // A stored version of 0 counts as a new install, and an older stored version counts as an
        // update; new takes priority when building the action.
        boolean isNew = Config.getInstance().getTrialVersion() == 0;
        boolean isUpdate = Config.getInstance().getTrialVersion() < License.version().toFloat();

        JGoogleAnalyticsTracker.setProxy(System.getenv("http_proxy"));
        AnalyticsConfigData config = new AnalyticsConfigData("UA-XXXXXXX-X");
        tracker = new JGoogleAnalyticsTracker(config, JGoogleAnalyticsTracker.GoogleAnalyticsVersion.V_4_7_2);

        // The action is the file extension followed by "-new", "-update" or "-use", and the serial
        // number is sent as the label.
        String action = License.fileExtension() + "-";
        if (isNew)
            action += "new";
        else if (isUpdate)
            action += "update";
        else
            action += "use";

        analyticsTrack(action, Config.getInstance().getSerialNumber());
    }

    /**
     * Always prints the event. A blank or whitespace label sends just the user ID, while any other
     * label is appended as " | label".
     */
    public static void analyticsTrack(String action, String label) {
        System.out.println("Event: " + action + " > " + label);
        if (tracker != null)
            tracker.trackEvent("App", action, Config.getInstance().getUserID() + (label.trim().isEmpty() ? "" : " | " + label));
    }

    // sets focusability recursively, skipping text components
    public static void setFocusable(Component comp, boolean isFocusable) {
        // Text components and everything inside them are skipped, so they keep their own focus
        // setting.
        if (comp instanceof JTextComponent)
            return;

        comp.setFocusable(isFocusable);

        if (comp instanceof Container) {
            for (Component c : ((Container) comp).getComponents()) {
                setFocusable(c, isFocusable);
            }
        }

    }

    /**
     * Prints only the message and the caller's frame: index 0 is getStackTrace, 1 is this method
     * and 2 is the caller.
     */
    public static void printStackTraceShort(Exception e) {
        System.out.println("Warning: " + e.getMessage());
        System.out.println(Thread.currentThread().getStackTrace()[2]);
    }

    /**
     * Returns true when this process gets an exclusive lock on lock.cfg in the working directory;
     * the lock is released and the file deleted at JVM exit. If another process holds the lock,
     * tryLock gives null and the method returns false. Any exception also gives false.
     */
    public static boolean lockInstance() {

        try {
            final File file = new File("lock.cfg");
            final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            final FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null) {
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        try {
                            fileLock.release();
                            randomAccessFile.close();
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
            // Closed only when the lock failed; on success the file stays open so the lock lasts
            // until shutdown.
            randomAccessFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the shared instance, so any change a caller makes also affects roundCalResult.
     */
    public static DecimalFormat getFormatter() {
        return formatter;
    }

    /**
     * Detaches every action listener while r runs, so programmatic selection changes fire nothing,
     * then re-adds them in their original order even if r throws.
     */
    public static void doWithoutTriggeringListeners(JComboBox<String> combobox, Runnable r) {

        ActionListener[] listeners = combobox.getActionListeners();
        for (ActionListener listener : listeners) {
            combobox.removeActionListener(listener);
        }

        try {
            r.run();
        } finally {
            for (ActionListener listener : listeners) {
                combobox.addActionListener(listener);
            }
        }

    }

    public static void showCancelDialog(String msg) {
        showCancelDialog(msg, null);
    }

    // asynchrone
    public static void showCancelDialog(final String msg, final ObjectInputStream stream) {
        isLoading = true;

        new Thread() {
            @Override
            public void run() {

                try {
                    // delay before showing up
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // isLoading was cleared by closeCancelDialog during the delay, so the load already
                // finished.
                if (!isLoading)
                    return;

                JOptionPane.showOptionDialog(getDialogOwner(), msg + "...please wait", "Loading", JOptionPane.OK_OPTION,
                        JOptionPane.PLAIN_MESSAGE, null, new String[] { "Cancel" }, null);

                try {
                    if (stream != null)
                        stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Clears the loading flag and disposes every open JDialog titled "Loading". When a dialog is
     * disposed this way, showCancelDialog's thread continues and closes its stream.
     */
    public static void closeCancelDialog() {
        isLoading = false;

        Window[] windows = Window.getWindows();
        for (Window w : windows) {
            if (w instanceof JDialog) {
                JDialog dialog = ((JDialog) w);
                if (dialog.getTitle().equals("Loading"))
                    dialog.dispose();
            }
        }
    }

    /**
     * True for anything Double.parseDouble accepts, including "NaN", "Infinity" and surrounding
     * whitespace. A null argument throws NullPointerException, which is not caught here.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public static void setPromptBeforeLoadingTempFile(boolean promptBeforeLoadingTempFile) {
        Util.promptBeforeLoadingTempFile = promptBeforeLoadingTempFile;
    }

    /**
     * Shows a message dialog over the main window with the product name as title; type is a
     * JOptionPane message type.
     */
    public static void showMessageDialog(int type, String message) {
        JOptionPane.showMessageDialog(getDialogOwner(), message, License.productName(), type);
    }
}
