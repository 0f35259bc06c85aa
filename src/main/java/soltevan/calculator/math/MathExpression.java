/*
 * Turns a calculator input string into a tree of MathNode objects. It also classifies the input as
 * a plain expression, a variable assignment, a function declaration with an optional condition, or
 * an equation rewritten as an expression. The constructor decides the kind and calls the recursive
 * parse. parse tries, in order: a number, unary minus and root prefixes, outer brackets, and
 * binary operators by precedence group. After those come built-in, custom and library functions,
 * postfix % and !, and finally names and constants. Instances share the Evaluator singleton's
 * function and variable tables, and the static flags set by init. While parsing, the instance
 * records the names it used and the undeclared names it met.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import soltevan.calculator.util.LibraryDB;
import soltevan.calculator.util.LibraryInfo;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

/**
 * One instance holds the parse of one input string plus flags saying what kind of statement it
 * was; the static tables map operator and function text to the byte codes attached to tree nodes.
 */
public class MathExpression {
    /**
     * A leading root symbol is stripped in parse and recorded as a root flag on the resulting
     * node; addMultiplications also treats it like a letter when inserting implicit '*'.
     */
    public static final String ROOT = "√";

    /**
     * Both argument separators map to this code, which sits just below FUNC_BEGIN (30), so
     * operator codes (10 to 22 and 29) never collide with built-in function codes.
     */
    public static final byte COMMA = 29;

    /**
     * Splits function arguments and declared parameter lists; when it is ';', findIndexOfSemicolon
     * must tell an argument separator apart from the condition separator.
     */
    public static char PARAMETER_COMMA_CHAR = ',';

    /**
     * addMultiplications treats runs of digits and this character as one number when deciding
     * where to insert an implicit '*'.
     */
    public static char DECIMAL_CHAR = '.';

    public static char GROUP_CHAR = ',';

    /**
     * Should be put in order of lower priority to higher priority.
     * <p>
     * One set of ordering can be something like this: or, and, relational, +, -, *, /, ^
     */
    public static final String[][] BINARY_OPERATORS = {{" or "},
            {" and "}, {">=", ">", "<=", "<>", "<", "="},
            {"+", "-"}, {"*", "/"}, {"^"}};

    /**
     * Filled in the second static block with consecutive codes starting at FUNC_BEGIN;
     * parseForFunctions attaches the code of the matched name to the argument node.
     */
    public static final Map<String, Byte> FUNCTIONS;

    /**
     * Lists only the built-ins whose argument count is not one; parseForFunctions treats a missing
     * entry as one parameter.
     */
    public static final Map<String, Byte> FUNC_PARAM;

    /**
     * Recognised as graph variables only when includeXY is set, and then also refused as user
     * variable names by checkNameConflict.
     */
    public static final String[] VARIABLES = new String[]{"x", "y", "z", "r", "θ", "φ", "u", "v"};

    /**
     * parseForOperator looks up the code of the operator that follows each left operand and stores
     * it with that operand via addChild.
     */
    public static final Map<String, Byte> operatorCodes = new HashMap<>(15);

    static {
        //put byte codes for operators
        operatorCodes.put("+", (byte) 10);
        operatorCodes.put("-", (byte) 11);
        operatorCodes.put("*", (byte) 12);
        operatorCodes.put("/", (byte) 13);
        operatorCodes.put("^", (byte) 14);
        operatorCodes.put(">=", (byte) 15);
        operatorCodes.put(">", (byte) 16);
        operatorCodes.put("<=", (byte) 17);
        operatorCodes.put("<>", (byte) 18);
        operatorCodes.put("<", (byte) 19);
        operatorCodes.put("=", (byte) 20);
        operatorCodes.put(" and ", (byte) 21);
        operatorCodes.put(" or ", (byte) 22);
        // Both separators share the COMMA code, so an argument list parses to the same codes
        // whichever separator is configured.
        operatorCodes.put(",", COMMA);
        operatorCodes.put(";", COMMA);
    }

    /**
     * First built-in function code; the codes handed out in the second static block count up from
     * here.
     */
    private static final byte FUNC_BEGIN = 30;
    /**
     * When false, the names in VARIABLES are not special: they fall through to declared-variable
     * lookup or auto-declaration like any other name.
     */
    private static boolean includeXY = false;// so 'x' still can be used as variable

    /**
     * When true, unknown names are collected in newExpressionNames instead of making parse throw
     * "not declared".
     */
    private static boolean autoDeclare = true;

    static {
        // Codes are handed out in line order: asin 30 through rootn 38, 39 skipped, then ceil 40
        // through tan 54, so inserting or moving a line shifts the code of every function after
        // it.
        int index = FUNC_BEGIN;
        FUNCTIONS = new HashMap<>(30);
        FUNCTIONS.put("asin", (byte) index);
        FUNCTIONS.put("acos", (byte) (++index));
        FUNCTIONS.put("atan2", (byte) (++index));
        FUNCTIONS.put("atan", (byte) (++index));
        FUNCTIONS.put("exp", (byte) (++index));
        FUNCTIONS.put("log", (byte) (++index));
        FUNCTIONS.put("ln", (byte) (++index));
        FUNCTIONS.put("abs", (byte) (++index));
        FUNCTIONS.put("rootn", (byte) (++index));
        index++; // one code is left unused before ceil
        FUNCTIONS.put("ceil", (byte) (++index));
        FUNCTIONS.put("floor", (byte) (++index));
        FUNCTIONS.put("max", (byte) (++index));
        FUNCTIONS.put("min", (byte) (++index));
        FUNCTIONS.put("int", (byte) (++index));
        FUNCTIONS.put("round", (byte) (++index));
        FUNCTIONS.put("sign", (byte) (++index));
        FUNCTIONS.put("sinh", (byte) (++index));
        FUNCTIONS.put("cosh", (byte) (++index));
        FUNCTIONS.put("tanh", (byte) (++index));
        FUNCTIONS.put("fraction", (byte) (++index));
        FUNCTIONS.put("rand", (byte) (++index));
        FUNCTIONS.put("sin", (byte) (++index));
        FUNCTIONS.put("cos", (byte) (++index));
        FUNCTIONS.put("tan", (byte) (++index));
        // rand takes no arguments and atan2, rootn, max and min take two; all other built-ins
        // default to one.
        FUNC_PARAM = new HashMap<>(6);
        FUNC_PARAM.put("atan2", (byte) 2);
        FUNC_PARAM.put("rootn", (byte) 2);
        FUNC_PARAM.put("max", (byte) 2);
        FUNC_PARAM.put("min", (byte) 2);
        FUNC_PARAM.put("rand", (byte) 0);
    }

    /**
     * Unknown names met during parsing: plain names as written, and unknown function calls as a
     * suggested signature such as "f(x,y)".
     */
    private final ArrayList<String> newExpressionNames = new ArrayList<>(3);

    /**
     * Lower-cased graph variables found while includeXY is set; one entry is added per occurrence,
     * so repeats are possible.
     */
    private final ArrayList<String> usedValidVariables = new ArrayList<>(3);

    /**
     * Declared or auto-declared variable names referenced by the input, plus custom function
     * names; variables are added once, but function names are added on each call.
     */
    private final ArrayList<String> usedVariables = new ArrayList<>();

    /**
     * The input exactly as passed in, quotes included; toString and getEquationStr return it.
     */
    private final String orgEquationStr;

    /**
     * When non-null, only these lower-cased graph variables may appear; null allows all of
     * VARIABLES.
     */
    private ArrayList<String> validVariables = null;

    /**
     * Root of the parsed tree; stays null when the input is empty or just "()".
     */
    private MathNode expression = null;

    /**
     * Parameter names of the function being declared; parse resolves these as plain leaf nodes
     * before any other name lookup.
     */
    private ArrayList<String> paramList = null;

    /**
     * Parsed text after ';' in a function declaration; null when there is none.
     */
    private MathNode condition = null;

    /**
     * Name of the declared variable or function; stays null for plain expressions and is reset to
     * null for equations.
     */
    private String name = null;

    /**
     * Display text for the result; holds "..." until setResultText is called.
     */
    private String resultStr = "...";

    private boolean isVariable = false;

    private boolean isFunction = false;

    private boolean isEquation = false;

    /**
     * Set when the input refers to "~", either written directly or produced by the
     * doubled-operator rewrite in the constructor.
     */
    private boolean isUsingPreviousEquation = false;

    /**
     * Sets static flags shared by every instance; only parses that happen after the call see the
     * new values.
     */
    public static void init(boolean singleDecimalFormat, boolean includeX, boolean autoDeclare) {
        MathExpression.includeXY = includeX;
        MathExpression.autoDeclare = autoDeclare;
    }

    /**
     * Uses the defaults: no variable restriction, no forced equation handling, and '=' allowed.
     */
    public MathExpression(String equation) {
        this(equation, null, false, true);
    }

    public MathExpression(String equation, ArrayList<String> validVariables) {
        this(equation, validVariables, false, true);
    }

    /**
     * separateResult sends every statement containing '=' to parseEquation without name detection,
     * and undetermined false rejects any '=' before parsing starts.
     */
    public MathExpression(String equation, ArrayList<String> validVariables, boolean separateResult, boolean undetermined) {
        orgEquationStr = equation;
        this.validVariables = validVariables;
        // This looks at the raw text, so with undetermined false even ">=" or "<=" is rejected.
        if (!undetermined)
            if (equation.indexOf('=') != -1) {
                throw new RuntimeException("Equal(=) sign cannot be used in non-implicit graph equation!");
            }

        // Quoted text is dropped before brackets are checked, so brackets inside quotes never
        // count.
        equation = removeQuotes(equation);
        isUsingPreviousEquation = false;
        equation = equation.trim();

        // Empty input returns with expression null and every kind flag false.
        if (equation.equals("") || equation.equals("()")) {
            return;
        }
        // Brackets are checked up front so the later indexOfClosingBracket calls can assume
        // balanced input.
        checkBrackets(equation);

        // Only the first '=' is inspected; when a '<' or '>' comes right before it, the '='
        // belongs to a relational operator and the input is treated as an expression. For "x>=2",
        // the '=' is at 2 after '>', so equalsIndex becomes -1.
        int equalsIndex = equation.indexOf('=');
        if (equalsIndex > 0) {
            char leadingChar = equation.charAt(equalsIndex - 1);
            if (leadingChar == '<' || leadingChar == '>') {
                equalsIndex = -1; // means 'less than or equal', 'not equal' ,'greater than or equal'
            }
        }
        /*
         * In the format: y = 5x : variable, function, or equation y(x) = 2x + b ; x > 5, ;x>b
         */
        String conditionStr = null;
        MathNode expression = null;

        // A ';' is allowed only after an '=': "x;y" and "y;x=1" are both rejected here.
        int semicolonIndex = findIndexOfSemicolon(equation);
        if ((equalsIndex == -1 && semicolonIndex != -1) || (semicolonIndex != -1 && equalsIndex > semicolonIndex)) {
            throw new RuntimeException(
                    "The condition symbol ; is only valid when declaring new functions. It must be at the end of declared function and before the condition.");
        }
        if (equalsIndex == -1) {/* expression */
            // With this license check true, an input starting with a doubled operator continues
            // from the previous result. "**2" becomes "~*2", which parse reads as "~" times 2.
            if (License.isSMC() && (equation.startsWith("++") || equation.startsWith("--") || equation.startsWith("**")
                    || equation.startsWith("//") || equation.startsWith("^^"))) {
                equation = '~' + equation.substring(1);
                isUsingPreviousEquation = true;
            }
            expression = parse(equation);
        } else {
            // Both sides are trimmed and must be non-empty before the statement is classified.
            String leftSide = equation.substring(0, equalsIndex).trim();
            String rightSide = equation.substring(equalsIndex + 1).trim();
            if (leftSide.equals("")) {
                throw new RuntimeException("Missing left side of = operator.");
            }
            if (rightSide.equals("")) {
                throw new RuntimeException("Missing right side of = operator.");
            }
            if (separateResult) {
                parseEquation(leftSide, rightSide);
                return;
            }

            // A single identifier on the left makes this an assignment, e.g. "a = 2x" gives name
            // "a" and a tree for "2x".
            if (isValidVarName(leftSide)) {/* variable */
                isVariable = true;
                name = leftSide;
                checkNameConflict(name);
                expression = parse(rightSide);
            } else {
                // Without a bracket on the left, e.g. "2x = 4", the statement can only be an
                // equation.
                int bracketIndex = leftSide.indexOf('(');
                if (bracketIndex == -1) {/* equation without a variable */
                    parseEquation(leftSide, rightSide);
                    return;
                } else {
                    // The left side is a function header only when the bracket opened at
                    // bracketIndex closes at its last character. For "f(x)+1 = 3" the text from
                    // the bracket is "(x)+1": its bracket closes at 2, not 4, so the statement
                    // becomes an equation.
                    if (indexOfClosingBracket(leftSide.substring(bracketIndex)) != leftSide.substring(bracketIndex).length()
                            - 1) {/* for example sin(x+2(y+1)-3xyz) = sin(x/y) ... */
                        parseEquation(leftSide, rightSide);
                        return;
                    }
                    /* function */
                    isFunction = true;
                    name = leftSide.substring(0, bracketIndex).trim();
                    if (isValidVarName(name)) {
                        checkNameConflict(name);
                        String paramsStr = leftSide.substring(bracketIndex).trim();
                        if (indexOfClosingBracket(paramsStr) != paramsStr.length() - 1) {
                            parseEquation(leftSide, rightSide);
                            return;
                        }
                        if (paramsStr.equals("()")) {
                            throw new RuntimeException("New functions need at least one parameter: " + leftSide);
                        }
                        // counter ends equal to the number of names collected and is passed to
                        // FuncInfo as the parameter count. For "g(a, b) = a+b" the loop takes "a",
                        // counter becomes 2, and the remainder "b" is added last.
                        int counter = 1;
                        // numOfParams only sizes the list; the loop below does the real counting.
                        int numOfParams = countComma(paramsStr) + 1;
                        paramList = new ArrayList<>(numOfParams);

                        paramsStr = paramsStr.substring(1, paramsStr.length() - 1);//removeBrackets
                        int nextCommaIndex;
                        // Names are split on the separator without bracket tracking; a name
                        // containing a bracket fails isValidVarName anyway.
                        while ((nextCommaIndex = paramsStr.indexOf(PARAMETER_COMMA_CHAR)) != -1) {
                            String paramName = paramsStr.substring(0, nextCommaIndex).trim();
                            if (paramName.length() == 0) {
                                throw new RuntimeException("Missing name for " + counter + "th parameter.");
                            }
                            if (!isValidVarName(paramName)) {
                                throw new RuntimeException("Invalid name for " + counter + "th parameter: " + paramName);
                            }
                            paramList.add(paramName);
                            paramsStr = paramsStr.substring(nextCommaIndex + 1).trim();
                            counter++;
                        }
                        if (paramsStr.length() == 0) {
                            throw new RuntimeException("Missing name for " + counter + "th parameter.");
                        }
                        if (!isValidVarName(paramsStr)) {
                            throw new RuntimeException("Invalid name for " + counter + "th parameter: " + paramsStr);
                        }
                        String paramName = paramsStr.trim();
                        paramList.add(paramName);

                        String funcName = name;
                        // The declaration is registered in the shared function table before its
                        // body is parsed, so a body that calls its own name resolves through
                        // parseForCustomFunctions. Several declarations under one name are
                        // appended in order.
                        ArrayList<FuncInfo> functionList = Evaluator.getInstance().getFuncTable().get(funcName);
                        if (functionList == null) {
                            functionList = new ArrayList<>();
                            Evaluator.getInstance().getFuncTable().put(funcName, functionList);
                        }
                        FuncInfo funcInfo = new FuncInfo(this, counter);

                        functionList.add(funcInfo);
                        equation = rightSide;
                        // Text after a top-level ';' in the body becomes the condition. For "f(x)
                        // = x^2; x > 0" the body is "x^2" and the condition is "x > 0", both
                        // parsed with paramList set so x resolves as a parameter.
                        semicolonIndex = findIndexOfSemicolon(equation);
                        if (semicolonIndex != -1) {
                            conditionStr = equation.substring(semicolonIndex + 1).trim();
                            equation = equation.substring(0, semicolonIndex).trim();
                            condition = parse(conditionStr);
                        }
                    }
                    expression = parse(equation);
                }
            }
        }
        // The equation branches return early after setting the field themselves; all other
        // branches reach this assignment.
        this.expression = expression;
    }

    /**
     * Removes each pair of quotes together with the text between them, and cuts off everything
     * from an unmatched quote. 'a"note"+1' becomes 'a+1', and 'a"+1' becomes 'a'.
     */
    public static String removeQuotes(String equation) {
        int quoteIndex;
        int index;
        while ((quoteIndex = equation.indexOf('"')) != -1) {
            index = equation.substring(quoteIndex + 1).indexOf('"');
            if (index == -1) {
                equation = equation.substring(0, quoteIndex);
            } else {
                equation = equation.substring(0, quoteIndex) + equation.substring(index + quoteIndex + 2);
            }
        }
        return equation.trim();
    }

    public MathNode getExpression() {
        return expression;
    }

    public MathNode getCondition() {
        return condition;
    }

    /**
     * returns the index of ';' if it is not inside other brackets
     *
     * @param text text that may contain ';' and brackets
     * @return index of ';' in text
     */
    public int findIndexOfSemicolon(String text) {
        // With any separator other than ';', the first ';' is always the condition separator and
        // is returned directly.
        int semicolonIndex = text.indexOf(';');
        if (PARAMETER_COMMA_CHAR != ';') {
            return semicolonIndex;
        }
        // When ';' also separates arguments, the first ';' counts as top level only if the
        // brackets after it balance. In "max(a;b)" the text after it is "b)", the counter ends at
        // -1, and -1 is returned.
        int counter = 0;
        for (int i = semicolonIndex + 1; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '(') {
                counter++;
            } else if (ch == ')') {
                counter--;
            }
        }
        if (counter == 0) {
            return semicolonIndex;
        }
        return -1;
    }

    /**
     * "e" and "pi" are refused in any letter case; the graph variable names are refused only while
     * includeXY is set.
     */
    public void checkNameConflict(String name) {
        if ("e".equalsIgnoreCase(name) || "pi".equalsIgnoreCase(name)) {
            throw new RuntimeException("Invalid variable name: " + name + "\nPlease try a different name.");
        }
        if (includeXY) {
            for (String var : VARIABLES) {
                if (var.equalsIgnoreCase(name)) {
                    throw new RuntimeException("Invalid variable name: " + name + "\nPlease try a different name.");
                }
            }
        }
    }

    /**
     * Turns "L = R" into the expression R-(L), which is zero where the sides are equal; "x^2 = 4"
     * becomes "4-(x^2)". Each side is parsed alone first so errors surface per side and names get
     * recorded; those trees are discarded.
     */
    private void parseEquation(String leftSide, String rightSide) {
        name = null;
        parse(leftSide);
        parse(rightSide);
        expression = parse(rightSide + "-(" + leftSide + ")");
        isFunction = false;
        if (rightSide.trim().isEmpty()) {
            isEquation = false;
        } else {
            isEquation = true;
            isFunction = false;
            isVariable = false;
        }
    }

    /**
     * Recursive descent. The order of attempts matters: operator groups are tried from lowest to
     * highest precedence, so the loosest-binding operator found at top level becomes the root, and
     * name lookups come only after all structural forms have failed.
     */
    private MathNode parse(String equation) {
        boolean negate = false;
        boolean isPercentage = false;
        boolean isFactorial = false;
        equation = equation.trim();
        MathNode childMathNode;
        // The whole trimmed text is tried as a number before any rewriting, with no flags set.
        childMathNode = parseForNumber(equation, negate, false, isPercentage, isFactorial);
        if (childMathNode != null) {
            return childMathNode;
        }
        // Each leading '-' flips negate, so "--x" ends up not negated and "---x" ends up negated.
        boolean leadingMinus = true;
        while (leadingMinus) {
            leadingMinus = false;
            if (equation.startsWith("-")) {
                String rest = equation.substring(1);
                negate = !negate;
                leadingMinus = true;
                equation = rest.trim();
            }
        }

        // Only one leading root symbol is stripped here; a second root reaches this point again
        // only through a bracketed inner expression.
        boolean isRoot = equation.startsWith(ROOT);
        if (isRoot) {
            equation = equation.substring(1).trim();
        }
        // One outer bracket pair is removed only when it encloses the whole text: "(a+b)" recurses
        // on "a+b", while "(a)+(b)" is left unchanged. removeBrackets throws on "()".
        String newEquation = removeBrackets(equation);
        if (!equation.equals(newEquation)) {
            childMathNode = parse(newEquation);
            if (negate) {
                childMathNode.setNegate(!childMathNode.isNegate());
            }
            // When both the outer text and the inner bracketed node carry a root, an extra wrapper
            // node keeps the two roots from merging into one flag, as in "√(√(x))".
            if (isRoot && childMathNode.isRoot()) {
                MathNode rootNode = new MathNode(newEquation, false, isRoot, false, false);
                rootNode.addChild(childMathNode, null);
                return rootNode;
            }
            if (isRoot) {
                childMathNode.setRoot(isRoot);
            }
            return childMathNode;
        }
        equation = newEquation;

        childMathNode = parseForNumber(equation, negate, isRoot, isPercentage, isFactorial);
        if (childMathNode != null) {
            return childMathNode;
        }
        // Implicit multiplications are inserted before the operator split, so "2x+1" is split as
        // "2*x" and "1".
        equation = addMultiplications(equation);
        MathNode mathNode;
        // The first group with a top-level operator wins. For "a+b*c", group {"+","-"} matches
        // first and gives children "a" and "b*c".
        for (int i = 0; i < BINARY_OPERATORS.length; i++) {
            mathNode = parseForOperator(BINARY_OPERATORS[i], equation);
            if (mathNode != null) {
                // For every group except "^", a pending minus or root moves onto the first
                // operand: "-a+b" means (-a)+b. For "^" it stays on the whole node, so "-2^2" is
                // -(2^2).
                if (i <= 4) {// all operators except ^
                    MathNode firstMathNode = mathNode.getChildren().get(0);
                    //Move negation and root symbols applied to equation to first sub equation
                    if (firstMathNode != null) {
                        if (negate) {
                            firstMathNode.setNegate(!firstMathNode.isNegate());
                        }
                        if (isRoot) {
                            firstMathNode.setRoot(true);
                        }
                    }
                    negate = false;
                    isRoot = false;
                }
                mathNode.setNegate(negate);
                mathNode.setRoot(isRoot);
                return mathNode;
            }
        }
        // A declaration's parameters are resolved before built-in, custom and library name
        // lookups.
        if (paramList != null && paramList.contains(equation)) {
            return new MathNode(equation, negate, isRoot, isPercentage, isFactorial);
        }

        mathNode = parseForFunctions(equation);
        if (mathNode != null) {
            mathNode.setNegate(negate);
            mathNode.setRoot(isRoot);
            return mathNode;
        }
        mathNode = parseForCustomFunctions(equation);
        if (mathNode != null) {
            mathNode.setNegate(negate);
            mathNode.setRoot(isRoot);
            return mathNode;
        }
        // When the leading name is a library function, constructing its definitions registers any
        // functions they declare, and custom-function parsing is retried.
        int indexOfBracket = indexOfBracketOrSpace(equation);
        if (indexOfBracket != -1 && parseForLibraryFunctions(equation.substring(0, indexOfBracket), false)) {
            mathNode = parseForCustomFunctions(equation);
            if (mathNode != null) {
                mathNode.setNegate(negate);
                mathNode.setRoot(isRoot);
                return mathNode;
            }
        }

        String tempStr;
        // "50%" parses "50" and sets the percentage flag; "5%%" throws in endsWithOperator.
        tempStr = endsWithOperator(equation, "%");
        if (tempStr != null) {
            mathNode = parse(tempStr);
            mathNode.setNegate(negate);
            mathNode.setPercentage(true);
            mathNode.setFactorial(isFactorial);
            return mathNode;
        }

        // A trailing '!' sets the factorial flag on the operand's node, in the same way as '%'
        // above.
        tempStr = endsWithOperator(equation, "!");
        if (tempStr != null) {
            mathNode = parse(tempStr);
            mathNode.setNegate(negate);
            mathNode.setPercentage(isPercentage);
            mathNode.setFactorial(true);
            return mathNode;
        }

        /* variable */
        if (includeXY) {
            // Graph variables match in any letter case but are stored lower-cased, and
            // validVariables is checked against that lower-cased form.
            for (int i = 0; i < VARIABLES.length; i++) {
                if (VARIABLES[i].equalsIgnoreCase(equation)) {
                    if (validVariables != null && !validVariables.contains(equation.toLowerCase())) {
                        throw new RuntimeException("Variable " + equation + " cannot be used in this graphs type.");
                    }
                    usedValidVariables.add(equation.toLowerCase());
                    return new MathNode(equation.toLowerCase(), negate, isRoot, isPercentage, isFactorial);
                }
            }
        }
        // "~" stands for the previous result and sets isUsingPreviousEquation.
        if (equation.equals("~")) {
            isUsingPreviousEquation = true;
            return new MathNode(equation, negate, isRoot, isPercentage, isFactorial);
        }
        // "pi" and "e" match only in lower case and carry their numeric value from the evaluator's
        // math object.
        if (equation.equals("pi")) {
            return new MathNode(equation, negate, isRoot, isPercentage, isFactorial, Evaluator.getInstance().getMath().pi());
        } else if (equation.equals("e")) {
            return new MathNode(equation, negate, isRoot, isPercentage, isFactorial, Evaluator.getInstance().getMath().exp(null));
        } else if (Evaluator.getInstance().getVarTable().get(equation) != null) {
            if (!usedVariables.contains(equation)) {
                usedVariables.add(equation);
            }
            return new MathNode(equation, negate, isRoot, isPercentage, isFactorial);
        }
        // If the name is a library entry, its definitions are evaluated so any variables they
        // define enter the variable table. NAResultException is printed, not rethrown, and then
        // the table is checked again.
        parseForLibraryFunctions(equation, true);
        if (Evaluator.getInstance().getVarTable().get(equation) != null) {
            if (!usedVariables.contains(equation)) {
                usedVariables.add(equation);
            }
            return new MathNode(equation, negate, isRoot, isPercentage, isFactorial);
        }
        // Numbers are tried again after rewriting, now with the negate and root flags applied.
        childMathNode = parseForNumber(equation, negate, isRoot, isPercentage, isFactorial);
        if (childMathNode != null) {
            return childMathNode;
        }
        /* Creates new functions or declares functions that are not already found */
        if (autoDeclare) {
            // indexOfBracket still refers to this text, computed before the library lookup.
            // Without a bracket the text must be an identifier; it is recorded in
            // newExpressionNames if it is not yet in the variable table.
            if (indexOfBracket == -1) {/* variable */
                if (paramList != null && paramList.contains(equation)) {
                    return new MathNode(equation, negate, isRoot, isPercentage, isFactorial);
                }
                if (isValidVarName(equation)) {
                    if (!usedVariables.contains(equation)) {
                        usedVariables.add(equation);
                    }
                    if (Evaluator.getInstance().getVarTable().get(equation) == null && !newExpressionNames.contains(equation)) {
                        newExpressionNames.add(equation);
                    }
                    return new MathNode(equation, negate, isRoot, isPercentage, isFactorial);
                }
                throw new RuntimeException("'" + equation
                        + "' is not a valid variable name!\nValid names should start with a letter and not contain special characters.");
            }
            /* function */
            String functionName = equation.substring(0, indexOfBracket);
            // An unknown function call yields a suggested signature instead of a node. With fewer
            // than three separators the letters start at x, otherwise at a: "f(1,2)" suggests
            // "f(x,y)" and "g(1,2,3,4)" suggests "g(a,b,c,d)". The method then returns null.
            if (isValidVarName(functionName)) {
                int numOfCommas = countComma(equation.substring(indexOfBracket));
                char letter;
                if (numOfCommas < 3) {//use x, y, z
                    letter = 'x';
                } else {
                    letter = 'a';
                }
                int i;
                // The array holds one letter per argument with a separator between each pair, so
                // its length is 1 + 2 × numOfCommas and the last letter is written after the loop.
                char[] paramChars = new char[1 + (numOfCommas * 2)];
                for (i = 0; i < numOfCommas * 2; i += 2) {
                    paramChars[i] = letter;
                    paramChars[i + 1] = PARAMETER_COMMA_CHAR;
                    letter = (char) (letter + 1);
                }
                paramChars[i] = letter;
                String suggestion = functionName + '(' + new String(paramChars) + ')';

                newExpressionNames.add(suggestion);
                return null;
            }

            throw new RuntimeException("'" + functionName
                    + "' is not a valid function name!\nValid names should start with a letter and not contain special characters.");
        } else {
            // Without auto-declaration, a single word is reported as undeclared, and text
            // containing a space as a missing '*' or an unknown function.
            if (equation.trim().indexOf(' ') == -1) {
                throw new RuntimeException("'" + equation + "' is not declared!");
            }
            throw new RuntimeException("Missing multplication sign or using undefined function: " + equation);

        }
    }

    /**
     * Example: for "f(x)" and index 1, the bracket closes at 2 within "(x)", and 2 + 1 = 3 is the
     * last index, so the result is true.
     */
    public boolean endsWithClosingBracket(String equation, int indexOfOpeningBracket) {
        return indexOfClosingBracket(equation.substring(indexOfOpeningBracket)) + indexOfOpeningBracket == equation.length() - 1;
    }

    /**
     * Returns the index of a space only when a '(' follows it. Otherwise it returns the index of
     * the first '(' whose match is the final character, or -1. "f (x)" gives 1, "f(x)+1" gives -1,
     * and "sin x" gives -1 because it has no bracket.
     */
    private int indexOfBracketOrSpace(String equation) {
        int indexOfBracket = equation.indexOf('(');
        int indexOfSpace = equation.indexOf(' ');
        if (indexOfSpace != -1 && indexOfSpace < indexOfBracket) {
            return indexOfSpace;
        } else if (indexOfBracket != -1 && endsWithClosingBracket(equation, indexOfBracket)) {
            return indexOfBracket;
        }
        return -1;
    }

    /**
     * Returns the operand with one trailing operator removed, or null when the text does not end
     * with it. An empty operand or a repeated operator throws.
     */
    private String endsWithOperator(String operand, String operator) {
        operand = operand.trim();

        if (operand.endsWith(operator)) {
            operand = operand.substring(0, operand.length() - 1);
            if (operand.trim().equals("")) {
                throw new RuntimeException("There must be a value before operator " + operator);
            }
            operand = operand.trim();
            if (operand.endsWith(operator)) {
                throw new RuntimeException("The " + operator + " sign is repeated twice or more in " + operand + operator + ". Remove the extras!");
            }
            return operand;
        }
        return null;
    }

    /**
     * Only a parse that consumes the whole text counts: "2x" stops after one character, so null is
     * returned and the caller goes on treating it as an expression.
     */
    private MathNode parseForNumber(String equation, boolean negate, boolean isRoot, boolean isPercentage, boolean isFactorial) {
        ParsePosition parsePosition = new ParsePosition(0);
        BigDecimal num = (BigDecimal) Util.getFormatter().parse(equation.toUpperCase(), parsePosition);
        if (num != null && parsePosition.getIndex() == equation.length()) {
            return new MathNode(equation, negate, isRoot, isPercentage, isFactorial, Evaluator.getInstance().getMath().createNumber(num));
        }
        return null;
    }

    /**
     * Returns whether LibraryDB knows the name. Each stored definition is constructed as a
     * MathExpression and, when addExpressionNames is true, also evaluated.
     */
    private boolean parseForLibraryFunctions(String equation, boolean addExpressionNames) {
        LibraryInfo libFunc = LibraryDB.getInstance().getFunction(equation);
        if (libFunc != null) {
            String[] functions = libFunc.getFunctionsAsArray();
            for (String f : functions) {
                MathExpression expression = new MathExpression(f);
                if (addExpressionNames) {
                    try {
                        Evaluator.getInstance().evaluate(expression, false);
                    } catch (NAResultException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Three passes insert implicit '*': first after a number run followed by a letter or root,
     * then between a letter run and a following root or space-separated letter, and last around
     * brackets. "2(x+1)(x-1)" becomes "2*(x+1)*(x-1)".
     */
    private String addMultiplications(String equation) {
        int startIndex = 0;
        char ch;
        // Each step of this pass scans forward to the next digit or decimal character.
        while (startIndex < equation.length()) {
            do {
                ch = equation.charAt(startIndex++);
            } while (!(ch == DECIMAL_CHAR || Character.isDigit(ch)) && startIndex < equation.length());

            // A digit right after a letter is part of a name such as "x2y", so the whole name is
            // skipped without inserting anything.
            if (startIndex > 1 && Character.isLetter(equation.charAt(startIndex - 2))) {
                // a digit after a letter is part of a name, e.g. x2
                while (startIndex < equation.length()
                        && (Character.isDigit(equation.charAt(startIndex)) || Character.isLetter(equation.charAt(startIndex)))) {
                    startIndex++;
                }
                continue;
            }
            while (startIndex < equation.length() && (Character.isDigit(equation.charAt(startIndex)) || equation.charAt(startIndex) == DECIMAL_CHAR)) {
                startIndex++;
            }

            while (startIndex < equation.length() && equation.charAt(startIndex) == ' ') {
                startIndex++;
            }

            // "3sin(x)" becomes "3*sin(x)". Text starting with "and" or "or" is left alone so
            // logical operators keep their spaces.
            if (startIndex != equation.length() && (Character.isLetter(equation.charAt(startIndex)) || equation.charAt(startIndex) == '√')) {
                String rightStr = equation.substring(startIndex);
                if (!startsWithAndOr(rightStr)) {
                    equation = equation.substring(0, startIndex) + "*" + rightStr;
                }
            }
        }

        startIndex = 0;
        int index;
        while (startIndex < equation.length()) {
            do {
                ch = equation.charAt(startIndex++);
            } while (startIndex < equation.length() && !Character.isLetter(ch));
            while (startIndex < equation.length() && Character.isLetter(equation.charAt(startIndex))) {
                startIndex++;
            }
            if (startIndex < equation.length()) {
                if (equation.charAt(startIndex) == '√'//sin(x)√x
                        || (equation.charAt(startIndex) == ' ' && !endsWithFunction(equation.substring(0, startIndex)))) {//cos2 π
                    while (startIndex < equation.length() && equation.charAt(startIndex) == ' ') {
                        startIndex++;
                    }
                    if (startIndex < equation.length()) {
                        if (Character.isLetter(equation.charAt(startIndex)) || equation.charAt(startIndex) == '√') {
                            String leftStr = equation.substring(0, startIndex);
                            String rightStr = equation.substring(startIndex);
                            if (!endsWithAndOr(leftStr) && !startsWithAndOr(rightStr)) {
                                equation = leftStr + '*' + rightStr;
                            }
                        }
                    }
                }
            }
        }

        String tempStr;
        String arrangedEquation = "";
        // Text is moved into arrangedEquation one bracket group at a time, so each '(' seen here
        // is the first one in the remaining text.
        while ((startIndex = equation.indexOf('(')) != -1) {
            String leftStr = arrangedEquation + equation.substring(0, startIndex).trim();
            if (leftStr.length() != 0) {
                ch = leftStr.charAt(leftStr.length() - 1);
                // No '*' goes before the '(' of a function call such as "sin(x)", and after a
                // digit a '*' is always added.
                if (!endsWithFunction(leftStr)) {
                    if (Character.isDigit(ch)) {
                        leftStr += '*';
                    } else if (Character.isLetter(ch)) {
                        String varName = "" + ch;
                        // The loop prepends every earlier character, so varName is the entire text
                        // before the bracket. A '*' is inserted only when that whole text is a
                        // declared variable or, with includeXY, one of VARIABLES.
                        for (int i = leftStr.length() - 2; i >= 0; i--) {
                            varName = leftStr.charAt(i) + varName;
                        }
                        if (Evaluator.getInstance().getVarTable().containsKey(varName)) {
                            leftStr += '*';
                        } else if (includeXY) {
                            for (String var : VARIABLES) {
                                if (varName.equals(var)) {
                                    leftStr += '*';
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            tempStr = equation.substring(startIndex);
            index = indexOfClosingBracket(tempStr);
            arrangedEquation = leftStr + tempStr.substring(0, index + 1);
            equation = tempStr.substring(index + 1);
            // After a closing bracket, a following '(', digit, letter or root gets a '*', as in
            // ")(" becoming ")*(".
            if (equation.length() != 0) {
                ch = equation.trim().charAt(0);
                if ((ch == '(' || Character.isDigit(ch) || Character.isLetter(ch) || ch == '√') && !startsWithAndOr(equation)) {
                    arrangedEquation += '*';
                }
            }
        }
        arrangedEquation += equation;
        return arrangedEquation;
    }

    /**
     * Matches any trimmed text beginning with the letters "and" or "or"; used to keep '*' away
     * from the " and " and " or " operators.
     */
    public boolean startsWithAndOr(String str) {
        return str.trim().startsWith("and") || str.trim().startsWith("or");
    }

    public boolean endsWithAndOr(String str) {
        return str.trim().endsWith("and") || str.trim().endsWith("or");
    }

    /**
     * Suffix test used to keep '*' away from function calls: built-in names match in any letter
     * case, custom names only exactly.
     */
    protected boolean endsWithFunction(String str) {
        for (String function : FUNCTIONS.keySet()) {
            if (str.toLowerCase().endsWith(function))
                return true;
        }
        for (String customFunction : Evaluator.getInstance().getFuncTable().keySet()) {
            if (str.endsWith(customFunction))
                return true;
        }
        return false;
    }

    /**
     * Uses Java's Unicode identifier rules, so "θ" and "x_1" are valid and "2a" is not.
     */
    private boolean isValidVarName(String name) {
        name = name.trim();
        if (name.length() == 0) {
            return false;
        }
        if (!Character.isUnicodeIdentifierStart(name.charAt(0))) {
            return false;
        }
        int index = 1;
        while (index < name.length()) {
            if (!Character.isUnicodeIdentifierPart(name.charAt(index))) {
                return false;
            }
            index++;
        }
        return true;
    }

    /**
     * Scans left to right, skipping whole bracket groups, and splits at every top-level operator
     * of the group into one flat node. Each left operand carries the code of the operator after it
     * and the last operand carries 0. With {"+","-"}, "a-b+c" gives a(11), b(10), c(0).
     */
    private MathNode parseForOperator(String[] operators, String equation) {
        int indexOfClosingBracket;
        int i;
        String operator = "";
        MathNode mathNode = null;
        int lastOperatorIndex = 0;
        String leftStr;
        for (i = 0; i < equation.length(); i++) {
            String equationSubString = equation.substring(i);
            if (equationSubString.charAt(0) == '(') {
                indexOfClosingBracket = indexOfClosingBracket(equationSubString);
                i += indexOfClosingBracket;
                continue;
            }
            // Longer operators are listed before their prefixes (">=" before ">", "<>" before
            // "<"), and the first match wins, so two-character operators are not split apart.
            for (int j = 0; j < operators.length; j++) {
                operator = operators[j];
                // Near the end of the text an operator with a trailing space is compared without
                // it, so a final " or" is still found; the empty right side then throws below.
                if (equationSubString.length() < operator.length() && operator.endsWith(" ")) {
                    operator = operator.substring(0, operator.length() - 1);
                }
                if (equationSubString.startsWith(operator)) {
                    leftStr = equation.substring(lastOperatorIndex, i).trim();
                    // A '-' at the start of a segment or after another arithmetic operator is
                    // unary, not a split point. In "a*-b" the '-' follows '*' and is skipped in
                    // the {"+","-"} pass.
                    if (operator.equals("-")) {
                        if (leftStr.length() == 0) {
                            continue;
                        }
                        char lastChar = leftStr.charAt(leftStr.length() - 1);
                        if (lastChar == '+' || lastChar == '-' || lastChar == '*' || lastChar == '/' || lastChar == '^') {
                            continue;
                        }
                    }
                    if (mathNode == null) {
                        mathNode = new MathNode(equation);
                    }
                    if (leftStr.trim().equals("")) {
                        throw new RuntimeException("Missing left side of the " + operator + " operator: " + equation);
                    }
                    if (leftStr.trim().equals("")) {
                        throw new RuntimeException("Missing left side of the " + operator + " operator: " + equation);
                    }

                    mathNode.addChild(parse(leftStr), operatorCodes.get(operator));
                    // The next operand starts after this operator, and i jumps past the rest of
                    // it.
                    lastOperatorIndex = i + operator.length();
                    i += operator.length() - 1;
                    break;
                }
            }
        }
        if (mathNode != null) {
            String rightStr = equation.substring(lastOperatorIndex);
            if (rightStr.trim().equals("")) {
                throw new RuntimeException("Missing right side of the " + operator + " operator: " + equation);
            }
            // The final operand carries code 0 to mark that no operator follows it.
            mathNode.addChild(parse(rightStr), (byte) 0);
        }
        return mathNode;
    }

    /**
     * Picks the longest built-in name the text starts with, so "atan2(y,x)" matches atan2 rather
     * than atan, and "sinh(x)" matches sinh rather than sin.
     */
    private MathNode parseForFunctions(String equation) {
        String rightStr;
        String funcName = null;
        int maxLength = 0;
        int strLength;
        for (String function : FUNCTIONS.keySet()) {
            if (equation.startsWith(function)) {
                strLength = function.length();
                if (maxLength < strLength) {
                    maxLength = strLength;
                    funcName = function;
                }
            }
        }
        if (funcName == null) {
            return null;
        }

        Byte code = FUNCTIONS.get(funcName);
        if (code != null) {
            Byte numParam = FUNC_PARAM.get(funcName);
            if (numParam == null) {
                numParam = 1;
            }
            rightStr = equation.substring(funcName.length());
            if (!(rightStr.startsWith("(") || rightStr.startsWith(" ") || rightStr.trim().equals(""))) {
                return null;//test --> means t * est in sin(x)x = sin(x)*x
            }
            String paramsStr = "()";

            if (!rightStr.trim().equals("")) {
                // The argument list must run to the end of the text; otherwise null is returned
                // and the text is not treated as this function call.
                int indexOfClosingBracket = indexOfClosingBracket(rightStr);
                if (indexOfClosingBracket < rightStr.trim().length() - 1) {
                    return null;
                }
                paramsStr = rightStr.substring(0, indexOfClosingBracket + 1).trim();
            }
            int numberOfParams;
            // Both "rand()" and a bare "rand" give zero parameters, since an empty remainder
            // leaves paramsStr as "()".
            if (paramsStr.equals("()")) {
                numberOfParams = 0;
            } else {
                numberOfParams = countComma(paramsStr) + 1;
            }
            if (numberOfParams != numParam) {
                throw new RuntimeException(
                        "Wrong number of parameters. Function '" + funcName + "' takes " + numParam + " parameter" + (numParam > 1 ? "s" : "") + ".");
            }
            MathNode childMathNode = new MathNode(equation);
            // removeBrackets throws on "()", which happens only in the zero-parameter case; that
            // case ignores paramsStr and parses "0" instead.
            try {
                paramsStr = removeBrackets(paramsStr);
            } catch (Exception ignored) {
            }
            String[] operators;
            if (numberOfParams == 0) {
                // A zero-argument call gets the constant 0 as its single child so the function
                // code still has a node to ride on.
                childMathNode.addChild(parse("0"), code);
            } else if (numberOfParams == 1) {
                childMathNode.addChild(parse(paramsStr), code);
            } else {
                // Multiple arguments are split with the separator as the only operator, giving one
                // child per argument.
                operators = new String[]{String.valueOf(PARAMETER_COMMA_CHAR)};
                childMathNode.addChild(parseForOperator(operators, paramsStr), code);
            }
            return childMathNode;
        }
        return null;
    }

    private String removeBrackets(String subEquation) {
        subEquation = subEquation.trim();
        if (subEquation.charAt(0) == '(' && indexOfClosingBracket(subEquation) == subEquation.length() - 1) {
            subEquation = subEquation.substring(1, subEquation.length() - 1);
        }
        if (subEquation.trim().isEmpty()) {
            throw new RuntimeException("Invalid entry: empty brackets ()");
        }
        return subEquation;
    }

    /**
     * The name is the text before the first usable bracket or space, or the whole text; when it is
     * in the shared function table, the call must match the parameter count of the first
     * registered declaration. Every declaration under that name is attached to the node.
     */
    private MathNode parseForCustomFunctions(String equation) {
        int indexOfBracket = indexOfBracketOrSpace(equation);

        if (indexOfBracket == -1) {
            indexOfBracket = equation.length();
        }
        String functionName = equation.substring(0, indexOfBracket).trim();

        ArrayList<FuncInfo> functions = Evaluator.getInstance().getFuncTable().get(functionName);

        if (functions != null) {
            int numberOfParams = functions.get(0).getNumOfParameters();
            String paramsStr;

            int index = functionName.length();
            // A custom function name must be followed by '(' or a space; a bare "f" for a declared
            // f throws here.
            if (index < equation.length() && (equation.charAt(index) == '(' || equation.charAt(index) == ' ')) {
                paramsStr = equation.substring(index, index + indexOfClosingBracket(equation.substring(index)) + 1).trim();
            } else {
                throw new RuntimeException("Opening braket expected after the function '" + functionName + "'");
            }
            // "()" is rejected separately because its comma count would suggest one parameter.
            if (countComma(paramsStr) + 1 != numberOfParams || paramsStr.equals("()")) {
                throw new RuntimeException(
                        "Wrong number of parameters. Function '" + functionName + "' takes " + numberOfParams + " parameter" + (numberOfParams > 1 ? "s"
                                : "") + ".");
            }

            MathNode childMathNode = new MathNode(equation);
            paramsStr = removeBrackets(paramsStr);
            String[] operators;
            if (numberOfParams == 1) {
                childMathNode.addChild(parse(paramsStr), (byte) 0);
            } else {
                operators = new String[]{String.valueOf(PARAMETER_COMMA_CHAR)};
                childMathNode.addChild(parseForOperator(operators, paramsStr), (byte) 0);
            }
            childMathNode.setFunctions(functions);
            usedVariables.add(functionName);
            return childMathNode;
        }
        return null;
    }

    /**
     * Has two modes. For text starting with '(', it returns the index of the matching ')' or
     * throws. Otherwise it returns the index just before the first character, at bracket depth 0,
     * that is not a letter, digit, space, ',', '.' or ';'. "(a(b))c" gives 5, and "x+1" gives 0.
     */
    private int indexOfClosingBracket(String equation) {
        boolean startsWithBracket;
        if (equation.charAt(0) == '(') {
            startsWithBracket = true;
        } else {
            startsWithBracket = false;
        }
        int index = 0;
        char ch;
        for (int i = 0; i < equation.length(); i++) {
            ch = equation.charAt(i);
            switch (ch) {
                case '(':
                    index++;
                    break;
                case ')':
                    index--;
                    if (startsWithBracket && index == 0) {
                        return i;
                    }
                    break;
                default:
                    if (!startsWithBracket && index == 0) {
                        if (ch != ' ' && ch != ',' && ch != '.' && ch != ';' && !(Character.isLetterOrDigit(ch))) {
                            return i - 1;
                        }
                    }
            }
        }
        if (!startsWithBracket) {
            return equation.length() - 1;
        }
        throw new RuntimeException("Missing closing braket in: " + equation);
    }

    /**
     * errorStartIndex marks where the outermost open group began so messages quote it: for "(a))"
     * the error text is "(a))".
     */
    private void checkBrackets(String equation) {
        int counter = 0;
        int errorStartIndex = 0;
        for (int i = 0; i < equation.length(); i++) {
            char ch = equation.charAt(i);
            if (ch == '(') {
                if (counter == 0) {
                    errorStartIndex = i;
                }
                counter++;
            } else if (ch == ')') {
                counter--;
                if (counter < 0) {
                    throw new RuntimeException("Too many closing brackets in: " + equation.substring(errorStartIndex, i + 1));
                }
            }
        }
        if (counter != 0) {
            throw new RuntimeException("Missing closing braket in: " + equation.substring(errorStartIndex));
        }
    }

    /**
     * Strips the outer brackets when the text starts with '(' and counts only top-level
     * separators, skipping nested groups: "(a,max(b,c))" gives 1.
     */
    private int countComma(String subEquation) {
        if (subEquation.charAt(0) == '(') {
            subEquation = subEquation.substring(1, subEquation.length() - 1);
        }
        int numberOfComma = 0;
        for (int i = 0; i < subEquation.length(); i++) {
            if (subEquation.charAt(i) == '(') {
                i += indexOfClosingBracket(subEquation.substring(i));
            } else if (subEquation.charAt(i) == PARAMETER_COMMA_CHAR) {
                numberOfComma++;
            }
        }
        return numberOfComma;
    }

    public ArrayList<String> getParamList() {
        return paramList;
    }

    /**
     * The tree is built in the constructor, so replacing the list afterwards does not change
     * expression or condition.
     */
    public void setParamList(ArrayList<String> paramList) {
        this.paramList = paramList;
    }

    public String getName() {
        return name;
    }

    public boolean isFunction() {
        return isFunction;
    }

    public boolean isVariable() {
        return isVariable;
    }

    /**
     * Returns the internal list itself, so changes made by callers are seen by this instance.
     */
    public ArrayList<String> getNewExpressionNames() {
        return newExpressionNames;
    }

    public ArrayList<String> getUsedVariables() {
        return usedVariables;
    }

    public String getEquationStr() {
        return orgEquationStr;
    }

    public boolean isEquation() {
        return isEquation;
    }

    public ArrayList<String> getUsedValidVariables() {
        return usedValidVariables;
    }

    /**
     * Returns the input as originally given, quotes included, not a rendering of the parsed tree.
     */
    @Override
    public String toString() {
        return orgEquationStr;
    }

    /**
     * Stores the display text that getResultStr returns in place of the initial "...".
     */
    public void setResultText(String resultText) {
        this.resultStr = resultText;
    }

    public String getResultStr() {
        return resultStr;
    }

    public boolean isUsingPreviousEquation() {
        return isUsingPreviousEquation;
    }
}
