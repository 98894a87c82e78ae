import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Runs the device stand-ins of stubs/ for a test and looks up what a window shows.
 */
class StandIns {

	private final List<Process> devices = new ArrayList<Process>();
	private final Class<?> program;
	private JFrame frame;

	/** For the program of this class name: Home or HomeTwoInputs. */
	StandIns(String program) throws Exception {
		this.program = Class.forName(program);
	}

	/** Starts stubs/arduino.sh on /dev/NAME with these lines as its input. */
	void arduino(String name, String... lines) throws Exception {
		File input = File.createTempFile("arduino", ".txt");
		input.deleteOnExit();
		Files.write(input.toPath(), Arrays.asList(lines));
		start("arduino.sh", input, name);
	}

	/** Starts stubs/bluetooth.sh on /dev/NAME and returns its LOG. */
	File bluetooth(String name) throws Exception {
		File log = File.createTempFile("bluetooth", ".log");
		log.deleteOnExit();
		start("bluetooth.sh", log, name);
		return log;
	}

	private void start(String script, File file, String name) throws Exception {
		devices.add(new ProcessBuilder("bash", "stubs/" + script, file.getPath(), name).inheritIO().start());
		File link = new File("/dev/" + name);
		await(link::exists);
	}

	/** Stops the stand-in started last, which removes its link. */
	void stopLast() throws Exception {
		Process device = devices.remove(devices.size() - 1);
		device.destroy();
		device.waitFor();
	}

	/** Runs the program's main and waits for its window. */
	void open() throws Exception {
		program.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		await(() -> visibleFrame() != null);
		frame = visibleFrame();
	}

	// A window still being built counts as visible until its constructor hides it; only a shown one is displayable.
	private static JFrame visibleFrame() {
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && f.isDisplayable() && f instanceof JFrame)
				return (JFrame) f;
		return null;
	}

	/** The index-th component of this type, in the order that the window adds them. */
	<T> T find(Class<T> type, int index) {
		int n = 0;
		for (Component c : frame.getContentPane().getComponents())
			if (type.isInstance(c) && n++ == index)
				return type.cast(c);
		throw new AssertionError("no " + type.getSimpleName() + " " + index);
	}

	/** The series of the index-th chart. */
	XYSeries series(int index) {
		return ((XYSeriesCollection) find(ChartPanel.class, index).getChart().getXYPlot().getDataset()).getSeries(0);
	}

	/** The means plotted so far in the index-th chart, read on the event thread. */
	List<Double> means(int index) {
		XYSeries series = series(index);
		List<Double> means = new ArrayList<Double>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < series.getItemCount(); i++)
					means.add(series.getY(i).doubleValue());
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return means;
	}

	/** Picks the port in the index-th list and presses the button below it. */
	void connect(int index, String port) {
		JComboBox<?> list = find(JComboBox.class, index);
		JButton button = find(JButton.class, index);
		SwingUtilities.invokeLater(() -> {
			list.setSelectedItem(port);
			button.doClick();
		});
	}

	void click(int index) {
		SwingUtilities.invokeLater(find(JButton.class, index)::doClick);
	}

	/** Waits for a message dialog, closes it and returns its message. */
	String dialog() {
		JOptionPane[] pane = new JOptionPane[1];
		await(() -> {
			for (Window w : Window.getWindows())
				if (w.isVisible() && w.isDisplayable() && w instanceof JDialog) {
					pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					w.dispose();
					return true;
				}
			return false;
		});
		return String.valueOf(pane[0].getMessage());
	}

	static String read(File log) {
		try {
			return new String(Files.readAllBytes(log.toPath()), "US-ASCII");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void await(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Closes the ports that the program left open, its windows and every stand-in. */
	void close() throws Exception {
		for (String name : new String[] { "chosenPort", "chosenPortBT" }) {
			SerialPort port = (SerialPort) program.getDeclaredField(name).get(null);
			if (port != null)
				port.closePort();
		}
		for (Window w : Window.getWindows())
			w.dispose();
		while (!devices.isEmpty())
			stopLast();
	}
}
