/*
 * Holds the program's settings in a single instance that is serialized to config.cfg in the
 * application data folder. getInstance loads that file once and falls back to a new default
 * instance, saved at once, when loading fails or yields null. Every setter, addFile and
 * resetToDefault rewrite the whole file through save. updateMathLibrary picks a number type from
 * the base, precision and fraction settings and installs a new Evaluator and EquationSolver built
 * on the matching cached MathLib.
 */
package soltevan.calculator.util;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JFrame;

import org.apfloat.Apfloat;

import soltevan.calculator.math.ApfloatMathLib;
import soltevan.calculator.math.BigDecimalMathLib;
import soltevan.calculator.math.DoubleMathLib;
import soltevan.calculator.math.EquationSolver;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.math.MathLib;

/**
 * The program's settings, saved in the application data folder whenever one changes
 */
public class Config implements Serializable {

    /**
     * Serialization checks this value when config.cfg is read, so changing it makes the saved file
     * fail to load and getInstance falls back to defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * addFile trims recentFiles to this many entries after each insert.
     */
    private static final int MAX_RECENT_FILES = 10;

    /**
     * Stays null until the first getInstance call, which either loads it or creates and saves a
     * default.
     */
    private static Config instance;

    /**
     * Because the field is final and serialized, a loaded config keeps its saved ID; a new one is
     * only made when no saved config loads, and resetToDefault leaves it alone.
     */
    private final String userID = UUID.randomUUID().toString();

    // window
    private Dimension windowSize = null;
    private Point windowLocation = new Point(100, 100);
    private int windowState = JFrame.NORMAL;
    private boolean alwaysOnTop = false;
    private int lookAndFeel = 0;
    private int tabSelection = 0;
    private int taskbar = 0;
    /**
     * Transient, so it is not written to config.cfg and reads back as 0 after a load; field
     * initializers do not run when a Serializable object is deserialized, which also holds for any
     * field with a non-zero initializer that is absent from an older saved file.
     */
    private transient int taskbarPrevious = 0;
    private boolean autoStart = false;

    // calculation
    private int angleUnit = Evaluator.ANGLE_DEGREE;
    private boolean fraction = false;
    private int precision = 16;
    private int inputBase = 10;
    private int outputBase = 10;
    private BigDecimal solveEquationRangeFrom = new BigDecimal(-100);
    private BigDecimal solveEquationRangeTo = new BigDecimal(100);
    private BigDecimal solveEquationStepSize = new BigDecimal("0.1");

    // display of the results
    private int decimalPlaces = 10;
    private boolean fixDecimalPlaces = false;
    private boolean limitDecimalPlaces = true;
    private boolean comma = true;
    private int showScientific = Util.SCIENTIFIC_WHEN;
    private int scientificMaxE = 12;
    private int numberFormat = 0;

    // files, user and licence
    private String path = null;
    private final ArrayList<String> recentFiles = new ArrayList<String>();
    /**
     * Seven rows of two customisable keypad keys, each null until set; there is no setter, so
     * LibraryDB writes into this array directly and calls save itself.
     */
    private final String[][] functionShortcuts = new String[7][2];
    private boolean lastRunSuccessful = true;
    private boolean feedbackGiven = false;
    private String email = "";
    private String serialNumber = "";
    private float trialVersion = 0;
    private int code = 0;

    /**
     * Private, so only getInstance and resetToDefault create instances.
     */
    private Config() {
    }

    public static Config getInstance() {
        if (instance == null) {
            try {
                // A missing, unreadable or wrongly typed file ends up here as an exception or a
                // null result; both cases fall through to the default below.
                instance = (Config) Util.loadObject(getFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (instance == null) {
                instance = new Config();
                // Saving the fresh default at once means the file exists on the next start.
                instance.save();
            }
        }
        return instance;
    }

    private static File getFile() {
        return new File(Util.getAppDataDir() + "config.cfg");
    }

    /**
     * Serializes the whole object each time, so a single setter call rewrites every setting.
     */
    void save() {
        Util.saveObject(this, getFile());
    }

    /**
     * Resets the options that Util.resetAllSettings lists (and the look and feel) to their defaults
     */
    public void resetToDefault() {
        // This instance only supplies default values; fields not copied below, such as window
        // location, bases, solver range, recent files and licence data, keep their current values.
        Config defaults = new Config();
        windowSize = defaults.windowSize;
        lookAndFeel = defaults.lookAndFeel;
        angleUnit = defaults.angleUnit;
        fraction = defaults.fraction;
        precision = defaults.precision;
        decimalPlaces = defaults.decimalPlaces;
        fixDecimalPlaces = defaults.fixDecimalPlaces;
        limitDecimalPlaces = defaults.limitDecimalPlaces;
        showScientific = defaults.showScientific;
        scientificMaxE = defaults.scientificMaxE;
        save();
        // Runs after precision and fraction are restored so the installed library matches them;
        // updateDecimalFormatter then picks up the restored display settings.
        updateMathLibrary();
        Util.updateDecimalFormatter();
    }

    /**
     * Installs the math library that the settings call for: apfloat for other bases or more than 16 digits,
     * BigDecimal for fractions, else double
     */
    public void updateMathLibrary() {
        Class<? extends Number> type;
        // Examples: input base 16 gives Apfloat; precision 20 in base 10 gives Apfloat; precision
        // 16 with fractions on gives BigDecimal; the defaults (base 10, precision 16, fractions
        // off) give Double, since only precision above 16 switches to Apfloat.
        if (inputBase != 10 || outputBase != 10 || precision > 16)
            type = Apfloat.class;
        else if (fraction)
            type = BigDecimal.class;
        else
            type = Double.class;

        // One library per number type is kept in Util.mathLibs and reused across calls, while the
        // Evaluator and EquationSolver are created anew on every call.
        MathLib<? extends Number> lib = Util.mathLibs.get(type);
        if (lib == null) {
            if (type == Apfloat.class)
                lib = new ApfloatMathLib();
            else if (type == BigDecimal.class)
                lib = new BigDecimalMathLib();
            else
                lib = new DoubleMathLib();
            Util.mathLibs.put(type, lib);
        }
        install(lib);
    }

    /**
     * The type parameter captures the wildcard of the caller's MathLib so that an Evaluator of the
     * same number type can be constructed.
     */
    private static <T extends Number> void install(MathLib<T> lib) {
        Evaluator.setInstance(new Evaluator<T>(lib));
        EquationSolver.setInstance(new EquationSolver<T>());
    }

    public MathContext getMathContext() {
        // Built anew on each call from the current precision, with MathContext's default HALF_UP
        // rounding.
        return new MathContext(precision);
    }

    public String getUserID() {
        return userID;
    }

    /** @return the recent files, most recent first */
    public List<String> getRecentFiles() {
        // Returns the live list, so a caller's changes are stored only when some later call saves.
        return recentFiles;
    }

    public void addFile(String file) {
        // Removing first keeps entries unique: with [a, b, c], addFile(b) gives [b, a, c] rather
        // than a duplicate.
        recentFiles.remove(file);
        recentFiles.add(0, file);
        // Repeatedly drops the entry at index 10 until only the ten most recent remain.
        while (recentFiles.size() > MAX_RECENT_FILES)
            recentFiles.remove(MAX_RECENT_FILES);
        save();
    }

    String[][] getFunctionShortcuts() {
        // Returns the live array; a caller that writes to it must call save to keep the change.
        return functionShortcuts;
    }

    public Dimension getWindowSize() {
        // Returns a copy so callers cannot change the stored size; null means no size has been
        // saved, which is the default.
        return windowSize == null ? null : new Dimension(windowSize);
    }

    public void setWindowSize(Dimension windowSize) {
        this.windowSize = windowSize;
        save();
    }

    public Point getWindowLocation() {
        // Returns a copy so callers cannot move the stored location.
        return new Point(windowLocation);
    }

    public void setWindowLocation(Point windowLocation) {
        this.windowLocation = windowLocation;
        save();
    }

    public int getWindowState() {
        return windowState;
    }

    public void setWindowState(int windowState) {
        this.windowState = windowState;
        save();
    }

    public boolean isAlwaysOnTop() {
        return alwaysOnTop;
    }

    public void setAlwaysOnTop(boolean alwaysOnTop) {
        this.alwaysOnTop = alwaysOnTop;
        save();
    }

    public int getLookAndFeel() {
        return lookAndFeel;
    }

    public void setLookAndFeel(int lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
        save();
    }

    public int getTabSelection() {
        return tabSelection;
    }

    public void setTabSelection(int tabSelection) {
        this.tabSelection = tabSelection;
        save();
    }

    public int getTaskbar() {
        return taskbar;
    }

    /** @return the taskbar setting before the last change, 0 at start (no tray icon installed yet) */
    public int getTaskbarPrevious() {
        return taskbarPrevious;
    }

    public void setTaskbar(int taskbar) {
        // The old value is kept before it is overwritten, so getTaskbarPrevious reports the
        // setting before the last change; it is not saved because the field is transient.
        this.taskbarPrevious = this.taskbar;
        this.taskbar = taskbar;
        save();
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        save();
    }

    public int getAngleUnit() {
        return angleUnit;
    }

    public void setAngleUnit(int angleUnit) {
        this.angleUnit = angleUnit;
        save();
    }

    public boolean isFraction() {
        return fraction;
    }

    public void setFraction(boolean fraction) {
        this.fraction = fraction;
        save();
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
        save();
    }

    public int getInputBase() {
        return inputBase;
    }

    public void setInputBase(int inputBase) {
        this.inputBase = inputBase;
        save();
    }

    public int getOutputBase() {
        return outputBase;
    }

    public void setOutputBase(int outputBase) {
        this.outputBase = outputBase;
        save();
    }

    public BigDecimal getSolveEquationRangeFrom() {
        return solveEquationRangeFrom;
    }

    public void setSolveEquationRangeFrom(BigDecimal solveEquationRangeFrom) {
        this.solveEquationRangeFrom = solveEquationRangeFrom;
        save();
    }

    public BigDecimal getSolveEquationRangeTo() {
        return solveEquationRangeTo;
    }

    public void setSolveEquationRangeTo(BigDecimal solveEquationRangeTo) {
        this.solveEquationRangeTo = solveEquationRangeTo;
        save();
    }

    public BigDecimal getSolveEquationStepSize() {
        return solveEquationStepSize;
    }

    public void setSolveEquationStepSize(BigDecimal solveEquationStepSize) {
        this.solveEquationStepSize = solveEquationStepSize;
        save();
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
        save();
    }

    public boolean isFixDecimalPlaces() {
        return fixDecimalPlaces;
    }

    public void setFixDecimalPlaces(boolean fixDecimalPlaces) {
        this.fixDecimalPlaces = fixDecimalPlaces;
        save();
    }

    public boolean isLimitDecimalPlaces() {
        return limitDecimalPlaces;
    }

    public void setLimitDecimalPlaces(boolean limitDecimalPlaces) {
        this.limitDecimalPlaces = limitDecimalPlaces;
        save();
    }

    public boolean isComma() {
        return comma;
    }

    public void setComma(boolean comma) {
        this.comma = comma;
        save();
    }

    public int getShowScientific() {
        return showScientific;
    }

    public void setShowScientific(int showScientific) {
        this.showScientific = showScientific;
        save();
    }

    public int getScientificMaxE() {
        return scientificMaxE;
    }

    public void setScientificMaxE(int scientificMaxE) {
        this.scientificMaxE = scientificMaxE;
        save();
    }

    public int getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(int numberFormat) {
        this.numberFormat = numberFormat;
        save();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        save();
    }

    public boolean isLastRunSuccessful() {
        return lastRunSuccessful;
    }

    public void setLastRunSuccessful(boolean lastRunSuccessful) {
        this.lastRunSuccessful = lastRunSuccessful;
        save();
    }

    public boolean isFeedbackGiven() {
        return feedbackGiven;
    }

    public void setFeedbackGiven(boolean feedbackGiven) {
        this.feedbackGiven = feedbackGiven;
        save();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        save();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        save();
    }

    /** @return the version of the last run, 0 before the first run */
    public float getTrialVersion() {
        return trialVersion;
    }

    public void setTrialVersion(float trialVersion) {
        this.trialVersion = trialVersion;
        save();
    }

    /** @return 0 until the program has switched to background mode once */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
        save();
    }
}
