/*
 * Builds a Swing window that reads one integer sample per line from one serial port, plots a
 * moving average of the samples live, and sends single-character commands to a second serial port.
 * The Bluetooth button opens the output port into the static chosenPortBT. The Arduino button
 * opens the input port and starts a background reader thread. That thread feeds each sample into
 * the shared MovingAverage, queues a chart point on the event thread, and writes 'b' when the
 * average reaches 3 and 'a' when it drops below 3. If chosenPortBT was never set, the first
 * sample's write throws and the reader ends with the Bluetooth error dialog.
 */
import com.fazecast.jSerialComm.SerialPort;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Home {

	/**
	 * Holds the last 50 samples in volts; only the reader thread adds to it, and its mean drives
	 * both the chart and the command threshold.
	 */
	private MovingAverage movingavg = new MovingAverage(50);
	/**
	 * Static input port, set by the Connect handler, read from by the reader thread and closed by
	 * the Disconnect branch.
	 */
	static SerialPort chosenPort;
	static SerialPort chosenPortBT;
	private JFrame frmMyofetch;
	/**
	 * True from the moment 'b' is sent until 'a' is sent; the reader thread sets it, and the
	 * Bluetooth disconnect branch reads it to decide whether to send a final 'a'.
	 */
	private boolean ismoving;
	/**
	 * Next x value for the chart; it is incremented inside the event-thread lambda, so points are
	 * numbered 0, 1, 2 in the order they are plotted.
	 */
	private int x=0;
	

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Components are built on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Home window = new Home();
					window.frmMyofetch.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public Home() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmMyofetch = new JFrame();
		frmMyofetch.setTitle("MyoFetch");
		frmMyofetch.setBounds(100, 100, 796, 423);
		frmMyofetch.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With a null layout, every component is placed by its absolute setBounds rectangle within
		// the content pane.
		frmMyofetch.getContentPane().setLayout(null);
		
		JLabel lblNewLabel = new JLabel("Connect To Arduino");
		lblNewLabel.setBounds(12, 134, 113, 16);
		frmMyofetch.getContentPane().add(lblNewLabel);
		
		// The port names are captured once, at window creation, so a port plugged in later is not
		// offered until the window is rebuilt.
		JComboBox<String> portList = new JComboBox<String>(PortsList.FindPorts());
		portList.setBounds(12, 154, 113, 22);
		portList.setBackground(Color.WHITE);
		portList.setForeground(Color.BLACK);
		frmMyofetch.getContentPane().add(portList);
		
		// A separate FindPorts call gives the output-port list its own vector of the same names.
		JComboBox<String> portListBT = new JComboBox<String>(PortsList.FindPorts());
		portListBT.setBounds(12, 47, 113, 22);
		frmMyofetch.getContentPane().add(portListBT);
		
		
		XYSeries series = new XYSeries("EMG Readings");
		XYSeriesCollection dataset = new XYSeriesCollection(series);
		
		JFreeChart chart = ChartFactory.createXYLineChart(
				"EMG Reading", 
				"Samples", 
				"Voltage Reading", 
				dataset
		);
		
		chart.setBackgroundPaint(UIManager.getColor("Button.background"));
		
		XYPlot plot = chart.getXYPlot();
		ValueAxis axis = plot.getDomainAxis();
		//make the x-axis not so cluttered 
		axis.setAutoRange(true);
		// With auto range on and a fixed auto range of 20, the x-axis shows only the newest 20
		// samples; for example, after x reaches 100 it spans 80 to 100.
		axis.setFixedAutoRange(20.0);
		//make y-axis have fixed range
		axis = plot.getRangeAxis();
		// A fixed range of 0 to 5 matches MovingAverage's volt scaling, so plotted averages stay
		// inside the chart.
		axis.setRange(0.0,5.0);
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.BLACK);
		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(Color.BLACK);
		
		
		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setBounds(146, 26, 620, 321);
		frmMyofetch.getContentPane().add(chartPanel);
		
		JButton btnConnect = new JButton("Connect");
		btnConnect.setBounds(12, 179, 113, 25);
		frmMyofetch.getContentPane().add(btnConnect);
		
		btnConnect.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// The button's own text serves as the connection state: "Connect" means closed,
				// "Disconnect" means open.
				if (btnConnect.getText().equals("Connect")) 
				{
					try{
						// Any exception from looking up the port or opening it lands in the catch
						// below, which shows the "Error B" dialog.
						chosenPort = SerialPort.getCommPort(portList.getItemAt(portList.getSelectedIndex())); 

						// connect throws when the port cannot be opened, so the isOpen check
						// guards the rare case where it returns normally.
						new SerialCommunication().connect( chosenPort);
						
						if (chosenPort.isOpen()) 
						{
							btnConnect.setText("Disconnect");
							portList.setEnabled(false);

							Thread thread = new Thread() 
							{
								@Override 
								public void run() 
								{
									// connect put the port into jSerialComm's scanner timeout
									// mode, which lets this Scanner block waiting for complete
									// lines.
									Scanner scanner = new Scanner(chosenPort.getInputStream());
									ismoving=false;
									
									try {
										// The reader waits 100 ms before its first read, and an
										// interruption of that wait is ignored.
										Thread.sleep(100);
									} catch(Exception e) 
									{
										
									}
									
									while(scanner.hasNextLine()) 
									{
										try {
											String line = scanner.nextLine();
											// Each line must be a bare decimal integer. Any parse
											// failure also reaches the catch below and shows the
											// Bluetooth message.
											int number = Integer.parseInt(line); 
											System.out.println(number);
											movingavg.addData(number);
											double average = movingavg.getMean();							
											// average is a fresh local for each sample, so each
											// queued lambda plots its own value even if the next
											// sample arrives first.
											EventQueue.invokeLater(() -> series.add(x++,average));
											System.out.println(average);
											// A new writer wraps the output port's stream for
											// every sample, and it reads chosenPortBT each time,
											// so it uses whichever port is current.
											PrintWriter output = new PrintWriter(chosenPortBT.getOutputStream());
											
											// The ismoving flag makes each crossing send exactly
											// one character. For example, averages 2.9, 3.1, 3.2,
											// 2.8 send 'b' once at 3.1 and 'a' once at 2.8.
											if (average >= 3 && !ismoving)
											{
												output.print('b');
												output.flush();
												output.close();
												ismoving = true;
											}else if(average < 3 && ismoving){
												output.print('a');
												output.flush();
												ismoving = false;
											}
									} catch(Exception e) 
									{
											// Any failure in the loop closes the scanner, shows a
											// dialog and ends the thread. The input port stays
											// open and the button still reads "Disconnect".
											scanner.close();
											JOptionPane.showMessageDialog(frmMyofetch,"Unable to communicate with Bluetooth Device");
											return;

									}
									
								} scanner.close();
								
							} 
								
						}; 
						// The reader runs off the event thread, so blocking reads never freeze the
						// window.
						thread.start(); 
					}

				} catch (Exception e1) 
					{
						JOptionPane.showMessageDialog(frmMyofetch, "Error B");
					}
				} 
				else 
					{
						// disconnect from the serial port
						chosenPort.closePort();
						// Re-enabling the list lets a different port be chosen on the next
						// Connect.
						portList.setEnabled(true);
						btnConnect.setText("Connect");
						
					}
		}});
		
		JLabel lblConnectToBluetooth = new JLabel("Connect To Bluetooth");
		lblConnectToBluetooth.setBounds(12, 26, 122, 16);
		frmMyofetch.getContentPane().add(lblConnectToBluetooth);
		
		JButton btnConnectToBT = new JButton("Connect");
		btnConnectToBT.setBounds(12, 72, 113, 25);
		frmMyofetch.getContentPane().add(btnConnectToBT);
		
		btnConnectToBT.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				
				// As with the input button, the label text tracks whether chosenPortBT is open.
				if (btnConnectToBT.getText().equals("Connect")) 
				{

					try{
						// Only the static field is assigned here; a running reader thread picks up
						// the new port on its next sample.
						chosenPortBT = SerialPort.getCommPort(portListBT.getItemAt(portListBT.getSelectedIndex()));
						
						new SerialCommunication().connect( chosenPortBT);
						
						if (chosenPortBT.isOpen()) 
						{
							btnConnectToBT.setText("Disconnect");
							portListBT.setEnabled(false);



						
							
						}; 
					

				} catch (Exception e1) 
					{
						JOptionPane.showMessageDialog(frmMyofetch, "Something went wrong" );
					}
				} 
				else 
					{
					
						// If the last command sent was 'b', an 'a' is written before closing, the
						// same character the reader sends when the average falls below 3.
						if(ismoving) 
						{
							PrintWriter output = new PrintWriter(chosenPortBT.getOutputStream());
							output.print('a');
							output.flush();
							output.close();
						}
						
							chosenPortBT.closePort();
						
							portListBT.setEnabled(true);
						
							btnConnectToBT.setText("Connect");
							
						
					}
			}
			
		} );
	}
}
