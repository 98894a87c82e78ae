/*
 * Runs the same three checks on both windows, each named by its class along with the inputs and
 * messages that differ between them. The checks cover the port lists, when a Bluetooth disconnect
 * sends the stop command, and the dialogs for a port that cannot be opened and for a line that
 * cannot be read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * What both windows do alike, each run through its main against the stand-ins of stubs/.
 */
@RunWith(Parameterized.class)
public class WindowsTest {

	@Parameters(name = "{0}")
	public static List<Object[]> programs() {
		// Each row fills the fields below in @Parameter order; the first entry names the run.
		return Arrays.asList(new Object[][] {
				{ "Home", "1023", "b", "Error B", "12x", "Unable to communicate with Bluetooth Device" },
				{ "HomeTwoInputs", "1023-1023", "bb", "Unable to connect to selected serial port.", "512",
						"Not in sync. Try reconnecting to the COM port" } });
	}

	@Parameter(0)
	public String program;
	/** An Arduino line that makes the robot move. */
	@Parameter(1)
	public String moving;
	/** What two such lines send: Home only on a change, HomeTwoInputs on every line. */
	@Parameter(2)
	public String sent;
	@Parameter(3)
	public String cannotOpen;
	@Parameter(4)
	public String badLine;
	@Parameter(5)
	public String badLineMessage;

	/**
	 * Built in setUp, not a constructor, because the runner injects the parameter fields only
	 * after constructing the test.
	 */
	private StandIns devices;

	@Before
	public void setUp() throws Exception {
		devices = new StandIns(program);
	}

	@After
	public void tearDown() throws Exception {
		devices.close();
	}

	@Test
	public void bothListsShowThePortsFound() throws Exception {
		// A script with no lines still creates its link, which is enough for the port to be
		// listed.
		devices.arduino("ttyACM90");
		devices.bluetooth("rfcomm90");
		devices.open();
		for (int i = 0; i < 2; i++) {
			JComboBox<?> list = devices.find(JComboBox.class, i);
			List<Object> items = new ArrayList<Object>();
			for (int j = 0; j < list.getItemCount(); j++)
				items.add(list.getItemAt(j));
			assertTrue(items.toString(), items.containsAll(Arrays.asList("ttyACM90", "rfcomm90")));
			assertEquals(PortsList.FindPorts(), items);
		}
	}

	@Test
	public void bluetoothDisconnectStopsTheRobotOnlyWhenMoving() throws Exception {
		devices.arduino("ttyACM90", moving, moving);
		File log = devices.bluetooth("rfcomm90");
		devices.open();
		JButton bluetooth = devices.find(JButton.class, 1);
		JComboBox<?> list = devices.find(JComboBox.class, 1);

		devices.connect(1, "rfcomm90");
		StandIns.await(() -> bluetooth.getText().equals("Disconnect") && !list.isEnabled());
		devices.click(1);
		StandIns.await(() -> bluetooth.getText().equals("Connect") && list.isEnabled());
		// Connecting and disconnecting while nothing moves writes no byte to the log.
		assertEquals("", StandIns.read(log));

		devices.connect(1, "rfcomm90");
		StandIns.await(() -> bluetooth.getText().equals("Disconnect"));
		devices.connect(0, "ttyACM90");
		// Waits on both the two means and the sent bytes, since either may lag the other.
		StandIns.await(() -> devices.means(0).size() == 2 && StandIns.read(log).equals(sent));
		devices.click(1);
		StandIns.await(() -> bluetooth.getText().equals("Connect"));
		// With the robot moving, disconnecting appends a single a.
		assertEquals(sent + "a", StandIns.read(log));
	}

	@Test
	public void failuresShowTheirDialogs() throws Exception {
		devices.arduino("ttyACM90", badLine);
		devices.arduino("ttyACM91");
		devices.open();
		// Stopping the last script after main has run removes the link for ttyACM91 while the list
		// still offers it, so selecting it fails to open.
		devices.stopLast();

		devices.connect(0, "ttyACM91");
		assertEquals(cannotOpen, devices.dialog());
		devices.connect(0, "ttyACM90");
		assertEquals(badLineMessage, devices.dialog());
	}
}
