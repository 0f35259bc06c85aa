/*
 * Scripts a demonstration of the calculator by typing equations into its GUI one character at a
 * time with timed pauses, all on a background thread launched by start. typeNewEquation types into
 * the current equation panel through typeEquation and can then focus the newest panel. select
 * finds a panel's text field, grows a selection across a range and deletes it, so the next
 * typeEquation call replaces that text.
 */
package test;

import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.Util;

public class VideoAd
{
  public static void start()
  {
    new Thread()
    {
      public void run()
      {
        try
        {
          Thread.sleep(2000);
          startExample2();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }.start();
  }
  
  private static void startExample1() throws Exception
  {
    typeNewEquation("principal=|10,000");
    typeNewEquation("rate=|5.25%");
    typeNewEquation("n=30");
    typeNewEquation("total|=|principal*|(1+rate)|^n", false);

    select(0, 10, -1);
    typeEquation("25,000");

    select(2, 5, -1);
    typeEquation("7.05%");
  }

  private static void startExample2() throws Exception
  {
    // Moves and resizes the dialog owner frame, then waits three seconds before typing.
    Util.getDialogOwnerAsJFrame().setLocation(100, 50);
    Util.getDialogOwnerAsJFrame().setSize(500, 650);
    Thread.sleep(3000);
    
    typeNewEquation("stocksN=|200");
    typeNewEquation("buyPrice=|242.80");
    typeNewEquation("sellPrice=|247.00");
    typeNewEquation("brokerFee=7");
    typeNewEquation("profit=|(sellPrice-buyPrice)*|stocksN-|brokerFee*2");
    typeNewEquation("profitPercentage=|profit/|(buyPrice*stocksN+|brokerFee*2)*100", false);
    
    // In "stocksN=200", index 8 is just past the '=' (the '|' markers are never typed), so the
    // value 200 is removed and replaced with 400.
    select(0, 8, -1);
    typeEquation("400");
    
    // In "sellPrice=247.00", index 10 starts the value, so 247.00 is removed and 250.88 is typed
    // in its place.
    select(2, 10, -1);
    typeEquation("250.88");
    
    
  }

  private static void select(int panelIndex, int start, int end) throws Exception
  {
    Thread.sleep(500);

    ArrayList<EquationPanel> eqPanels = FunctionManager.getInstance().getEqPanels();
    // A panelIndex of -1 means the last panel in the list.
    if (panelIndex == -1)
      panelIndex = eqPanels.size() - 1;
    JTextField eqTextFieldCurrent = eqPanels.get(panelIndex).getEqTextFieldCurrent();

    // A start or end of -1 means the text length, so start == end skips the removal.
    if (start == -1)
      start = eqTextFieldCurrent.getText().length();
    if (end == -1)
      end = eqTextFieldCurrent.getText().length();

    eqTextFieldCurrent.requestFocusInWindow();
    Thread.sleep(500);
    eqTextFieldCurrent.setCaretPosition(start);

    // Widens the selection by one character every 50 ms to look like a drag; the loop does nothing
    // when start equals end.
    for (int pos = start + 1; pos <= end; pos++)
    {
      eqTextFieldCurrent.select(start, pos);
      Thread.sleep(50);
    }

    if (start != end)
    {
      Thread.sleep(1000);

      // After the removal the caret sits at start, where the next typeEquation call inserts its
      // text.
      eqTextFieldCurrent.getDocument().remove(start, end - start);
    }
  }
  
  private static void typeNewEquation(String equation) throws Exception
  {
    typeNewEquation(equation, true);
  }
  
  private static void typeNewEquation(String equation, boolean focus) throws Exception
  {
    Thread.sleep(500);
    typeEquation(equation);
    
    Thread.sleep(500);
    ArrayList<EquationPanel> eqPanels = FunctionManager.getInstance().getEqPanels();
    // Passing false leaves focus where typing ended.
    if (focus)
      eqPanels.get(eqPanels.size() - 1).getEqTextFieldCurrent().requestFocusInWindow();
  }
  
  public static void typeEquation(final String equation) throws InterruptedException, BadLocationException
  {
    // The field is fetched once, so every character goes to the panel that was current when typing
    // began.
    JTextField eqTextFieldCurrent = FunctionManager.getInstance().getCurrentEqPanel().getEqTextFieldCurrent();
    for (int i = 0; i < equation.length(); i++)
    {
      // '|' marks a pause while typing
      if (equation.charAt(i) == '|')
      {
        Thread.sleep(500);
        continue;
      }

      // Inserts at the caret and moves it one place forward, so the characters appear in order,
      // with 100 ms between them.
      int caretPosition = eqTextFieldCurrent.getCaretPosition();
      eqTextFieldCurrent.getDocument().insertString(caretPosition, "" + equation.charAt(i), null);
      eqTextFieldCurrent.setCaretPosition(caretPosition + 1);
      Thread.sleep(100);
    }
  }
}
