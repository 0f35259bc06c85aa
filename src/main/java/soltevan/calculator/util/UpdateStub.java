package soltevan.calculator.util;

// stub whose main only records that it was called
public class UpdateStub  {

    /**
     * Set only by main, so callers can check whether main ran.
     */
    public static boolean receivedCall=false;

    public static void main(String[] args) {
        receivedCall=true;
    }



}
