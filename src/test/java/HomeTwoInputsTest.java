/*
 * Runs the two-input window through its main on six readings of two values each, collecting every
 * text the direction field shows and the byte log of its Bluetooth port. Each line yields one pair
 * of means, one direction and one command, paired as the expected lists show: c with RIGHT, a with
 * NOWHERE, d with LEFT, b with FORWARD.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.After;
import org.junit.Test;

/**
 * The two-input window's readings, through its main against the stand-ins of stubs/.
 */
public class HomeTwoInputsTest {

	private final StandIns devices;

	public HomeTwoInputsTest() throws Exception {
		devices = new StandIns("HomeTwoInputs");
	}

	@After
	public void tearDown() throws Exception {
		devices.close();
	}

	@Test
	public void readingsDriveTheChartsAndTheDirection() throws Exception {
		devices.arduino("ttyACM90", "1023-0", "0-1023", "0-1023", "1023-1023", "1023-1023", "0-0");
		File log = devices.bluetooth("rfcomm90");
		devices.open();
		JButton arduino = devices.find(JButton.class, 0);
		JTextField direction = devices.find(JTextField.class, 0);
		// Synchronized because the listener adds on the event thread while the test thread polls
		// and compares it.
		List<String> shown = Collections.synchronizedList(new ArrayList<String>());
		// The window paints on the event thread, so the charts and the text must change only there.
		boolean[] offEventThread = { false };
		devices.series(0).addChangeListener(e -> offEventThread[0] |= !EventQueue.isDispatchThread());
		devices.series(1).addChangeListener(e -> offEventThread[0] |= !EventQueue.isDispatchThread());
		direction.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				offEventThread[0] |= !EventQueue.isDispatchThread();
				shown.add(direction.getText());
			}

			public void removeUpdate(DocumentEvent e) {
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});

		devices.connect(1, "rfcomm90");
		StandIns.await(() -> devices.find(JButton.class, 1).getText().equals("Disconnect"));
		devices.connect(0, "ttyACM90");
		// One insert per line handled, so six inserts mean all six lines were shown.
		StandIns.await(() -> shown.size() == 6);
		// Means of the last 5 readings: the sixth line drops the first.
		assertEquals("caddbd", StandIns.read(log));
		assertEquals(Arrays.asList("RIGHT", "NOWHERE", "LEFT", "LEFT", "FORWARD", "LEFT"), shown);
		// Example, fourth line: the first input has read 5, 0, 0, 5 V, so its mean is 10/4 = 2.5,
		// while the second has read 0, 5, 5, 5, giving 3.75.
		assertEquals(Arrays.asList(5.0, 2.5, 1.67, 2.5, 3.0, 2.0), devices.means(0));
		assertEquals(Arrays.asList(0.0, 2.5, 3.33, 3.75, 4.0, 4.0), devices.means(1));
		assertFalse("window changed off the event thread", offEventThread[0]);
		devices.click(0);
		StandIns.await(() -> arduino.getText().equals("Connect"));
		// Disconnecting resets the shown direction.
		assertEquals("NOWHERE", direction.getText());
	}
}
