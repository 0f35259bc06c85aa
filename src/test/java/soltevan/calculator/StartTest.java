package soltevan.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class StartTest {

	@BeforeAll
	public static void start() throws Exception {
		TestApp.start();
	}

	@Test
	public void startsWithOneEmptyLineAndComputesWhatIsTyped() throws Exception {
		TestApp.newLines("10+5", "2*5.1");
		assertEquals("15", TestApp.result(0));
		assertEquals("10.2", TestApp.result(1));
		assertEquals(3, TestApp.lines().size());
	}
}
