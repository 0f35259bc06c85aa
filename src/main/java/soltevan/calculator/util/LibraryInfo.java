package soltevan.calculator.util;

import soltevan.calculator.math.MathExpression;

/**
 * An entry of the functions & constants library
 */
public class LibraryInfo {

    private final String name;
    private final String functions;
    private final String description;
    private final String category;
    private final String subcategory;

    /**
     * @param functions
     *            the definitions, one a line, with '.' as the decimal point and ',' between parameters
     */
    public LibraryInfo(String functions, String description, String category, String subcategory) {
        this.functions = functions;
        this.description = description;
        this.category = category;
        this.subcategory = subcategory;

        // Only the first '=' counts, even with several definitions. A definition with no '='
        // throws here.
        int end = functions.indexOf('=');
        int bracket = functions.indexOf('(');
        // The name ends at '(' when it comes before '=': hyp(a,b)=… gives hyp, c=299792458 gives
        // c.
        name = functions.substring(0, bracket != -1 && bracket < end ? bracket : end).trim();
    }

    public String getName() {
        return name;
    }

    /**
     * @return the definitions, one a line, such as c=299792458 or hyp(a,b)=√(a^2+b^2), written in the current number
     *         format
     */
    public String getFunctions() {
        // Converted on each call; the stored text keeps '.' and ','. One pass over the array means
        // a '.' changed to the decimal char is not changed a second time.
        char[] chars = functions.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '.')
                chars[i] = MathExpression.DECIMAL_CHAR;
            else if (chars[i] == ',')
                chars[i] = MathExpression.PARAMETER_COMMA_CHAR;
        }
        return new String(chars);
    }

    public String[] getFunctionsAsArray() {
        // Split after converting, so each element is already in the current number format.
        return getFunctions().split("\n");
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    /** @return the sub-menu of the entry, "All" for none */
    public String getSubcategory() {
        return subcategory;
    }
}
