/*
 * Runs the single-input window through its main while scripts under stubs/ feed its serial port a
 * hundred readings and log every byte it writes to the Bluetooth port. The test checks the plotted
 * means and the commands logged. It also checks that the chart changes only on the event thread,
 * and that disconnecting stops the readings and re-enables the port list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Test;

/**
 * The single-input window's readings, through its main against the stand-ins of stubs/.
 */
public class HomeTest {

	private final StandIns devices;

	public HomeTest() throws Exception {
		devices = new StandIns("Home");
	}

	@After
	public void tearDown() throws Exception {
		devices.close();
	}

	@Test
	public void readingsDriveTheChartAndTheCommands() throws Exception {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 100; i++)
			lines.add(i < 10 ? "1023" : "0");
		devices.arduino("ttyACM90", lines.toArray(new String[0]));
		File log = devices.bluetooth("rfcomm90");
		devices.open();
		JButton arduino = devices.find(JButton.class, 0);
		JComboBox<?> list = devices.find(JComboBox.class, 0);
		// The chart paints on the event thread, so its series must change only there.
		boolean[] offEventThread = { false };
		// The one-element array lets the lambda set a flag that stays true once any change arrives
		// off the event thread.
		devices.series(0).addChangeListener(e -> offEventThread[0] |= !EventQueue.isDispatchThread());

		// Bluetooth is confirmed connected first so the earliest commands have a port to reach.
		devices.connect(1, "rfcomm90");
		StandIns.await(() -> devices.find(JButton.class, 1).getText().equals("Disconnect"));
		devices.connect(0, "ttyACM90");
		StandIns.await(() -> arduino.getText().equals("Disconnect") && !list.isEnabled());
		StandIns.await(() -> devices.means(0).size() >= 20);
		// 'b' once the mean reaches 3 V, 'a' once it falls below: at 50/17 V, the 17th reading.
		List<Double> means = devices.means(0);
		assertEquals(5.0, means.get(9), 0);
		assertEquals(3.13, means.get(15), 0);
		assertEquals(2.94, means.get(16), 0);
		assertEquals(2.5, means.get(19), 0);
		assertEquals("ba", StandIns.read(log));
		assertFalse("chart changed off the event thread", offEventThread[0]);

		devices.click(0);
		StandIns.await(() -> arduino.getText().equals("Connect") && list.isEnabled());
		// Polls until the count of means holds across a 300 ms pause; starting at -1 forces at
		// least two samples.
		int[] count = { -1 };
		StandIns.await(() -> {
			int before = count[0];
			count[0] = devices.means(0).size();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			return before == count[0];
		});
		assertTrue("still reading: " + count[0], count[0] < 100);
		assertEquals("ba", StandIns.read(log));
	}
}
