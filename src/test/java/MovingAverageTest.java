import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MovingAverageTest {

	@Test
	public void meanIsInVoltsOverTheLatestWindow() {
		MovingAverage average = new MovingAverage(2);
		average.addData(2);
		// 2 x 5/1023 = 0.00978 V, rounded half up to two decimals.
		assertEquals(0.01, average.getMean(), 0);
		average.addData(1024);
		// Above the 10-bit range counts as 0.
		assertEquals(0.0, average.getMean(), 0);
		average.addData(614);
		// The 2 is dropped: (0 + 3.0009) / 2.
		assertEquals(1.5, average.getMean(), 0);
	}
}
