package soltevan.calculator.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The functions & constants library, read from library.txt, and the keypad's customisable keys
 */
public class LibraryDB {

    private static LibraryDB instance;

    private final List<LibraryInfo> functions = new ArrayList<LibraryInfo>();

    private LibraryDB() {
        // one entry a line: category|subcategory|definition[|definition...]|description
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                LibraryDB.class.getResourceAsStream("/soltevan/calculator/library.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Blank lines and lines starting with # are skipped. Each other line needs at
                // least four fields, and its definition an '='; otherwise an exception ends the
                // load and the later lines are dropped.
                if (line.trim().isEmpty() || line.startsWith("#"))
                    continue;
                String[] f = line.split("\\|");
                // Example: a|b|f(x)=x|g(x)=2x|d gives definitions "f(x)=x\ng(x)=2x" and
                // description d; a literal \n in the description becomes a line break.
                functions.add(new LibraryInfo(String.join("\n", Arrays.copyOfRange(f, 2, f.length - 1)),
                        f[f.length - 1].replace("\\n", "\n"), f[0], f[1]));
            }
        } catch (Exception e) {
            // A missing resource leaves the library empty instead of failing.
            e.printStackTrace();
        }
    }

    public static LibraryDB getInstance() {
        // Lazy and not synchronized.
        if (instance == null)
            instance = new LibraryDB();
        return instance;
    }

    /** @return the entry of that name, null when unknown */
    public LibraryInfo getFunction(String name) {
        // Linear search; the first entry wins when names repeat.
        for (LibraryInfo info : functions) {
            if (info.getName().equals(name))
                return info;
        }
        return null;
    }

    public List<LibraryInfo> getFunctions() {
        return functions;
    }

    /**
     * @return the library entry on the keypad's customisable key (row 0-6, column 0-1), null for none
     */
    public String getFunctionShortcut(int row, int col) {
        return Config.getInstance().getFunctionShortcuts()[row][col];
    }

    public void setFunctionShortcut(String name, int row, int col) {
        // Writes into the settings' own array, then saves it.
        Config.getInstance().getFunctionShortcuts()[row][col] = name;
        Config.getInstance().save();
    }
}
