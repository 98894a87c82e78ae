/*
 * Builds a two-chart window that reads lines of two readings, left and right, separated by '-',
 * from one serial port, and sends direction commands to a second port. A background reader thread
 * splits each line, feeds each half into its own 5-sample MovingAverage, and plots each average on
 * its own chart. From which averages are at or above 3, it picks one of four characters, writes it
 * to chosenPortBT, and shows a matching word in the read-only text field. The output port needs to
 * be set before the input port delivers data, otherwise the first write fails and the reader stops
 * with an error dialog. Malformed lines stop the reader with a resync message.
 */
import com.fazecast.jSerialComm.SerialPort;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class HomeTwoInputs {

	/**
	 * A window of 5 samples makes each average follow a change within five lines.
	 */
	private MovingAverage movingavg_L = new MovingAverage(5);
	private MovingAverage movingavg_R = new MovingAverage(5);
	/**
	 * Overwritten by the reader thread for every line; it holds the two halves of the most recent
	 * split.
	 */
	private String[] ADCValues = new String[2];
	static SerialPort chosenPort;
	static SerialPort chosenPortBT;
	private JFrame frmMyofetch;
	/**
	 * True after any of 'b', 'c' or 'd' is sent and false after 'a'; the Bluetooth disconnect
	 * branch reads it to send a final 'a'.
	 */
	private boolean ismoving;
	/**
	 * Separate x counters for the two charts; each is incremented on the event thread as its point
	 * is added.
	 */
	private int xL=0, xR=0;
	/**
	 * Read-only text field showing the word for the last command sent; it is written only through
	 * invokeLater or from the event thread.
	 */
	private JTextField textField;
	

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					HomeTwoInputs window = new HomeTwoInputs();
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
	public HomeTwoInputs() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmMyofetch = new JFrame();
		frmMyofetch.getContentPane().setBackground(new Color(245, 245, 245));
		frmMyofetch.setTitle("MyoFetch");
		frmMyofetch.setBounds(100, 100, 585, 640);
		frmMyofetch.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmMyofetch.getContentPane().setLayout(null);
		
		JLabel lblNewLabel = new JLabel("Connect To Arduino");
		lblNewLabel.setBounds(12, 134, 113, 16);
		frmMyofetch.getContentPane().add(lblNewLabel);
		
		// Port names are captured once, when the window is built.
		JComboBox<String> portList = new JComboBox<String>(PortsList.FindPorts());
		portList.setBounds(12, 154, 113, 22);
		portList.setBackground(Color.WHITE);
		portList.setForeground(Color.BLACK);
		frmMyofetch.getContentPane().add(portList);
		
		JComboBox<String> portListBT = new JComboBox<String>(PortsList.FindPorts());
		portListBT.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		portListBT.setBackground(Color.WHITE);
		portListBT.setBounds(12, 47, 113, 22);
		frmMyofetch.getContentPane().add(portListBT);
		
		XYSeries series_left = new XYSeries("EMG Reading: Left Hand");
		XYSeriesCollection dataset_left = new XYSeriesCollection(series_left);
		
		JFreeChart chart_left = ChartFactory.createXYLineChart(
				"EMG Reading: Left Hand", 
				"Samples", 
				"Voltage Reading", 
				dataset_left
		);
		chart_left.setBackgroundPaint(new Color(245, 245, 245));
		XYPlot plot_left = chart_left.getXYPlot();
		
		ValueAxis axis_left = plot_left.getDomainAxis();
		//make the x-axis not so cluttered 
		axis_left.setAutoRange(true);
		// A fixed auto range of 100 keeps the newest 100 samples visible; for example, once xL
		// reaches 250 the axis spans 150 to 250.
		axis_left.setFixedAutoRange(100.00);
		//make y-axis have fixed range
		axis_left = plot_left.getRangeAxis();
		// The range 0 to 5 matches the volt scaling in MovingAverage.
		axis_left.setRange(0.0,5.0);
		plot_left.setBackgroundPaint(Color.white);
		plot_left.setRangeGridlinesVisible(true);
		plot_left.setRangeGridlinePaint(Color.BLACK);
		plot_left.setDomainGridlinesVisible(true);
		plot_left.setDomainGridlinePaint(Color.BLACK);
		
		
		ChartPanel chartPanel_left = new ChartPanel(chart_left);
		chartPanel_left.setBackground(new Color(245, 245, 245));
		chartPanel_left.setBounds(146, 26, 409, 269);
		frmMyofetch.getContentPane().add(chartPanel_left);
		

		
		XYSeries series_right = new XYSeries("EMG Reading: Right Hand");
		XYSeriesCollection dataset_right = new XYSeriesCollection(series_right);
		
		JFreeChart chart_right = ChartFactory.createXYLineChart(
				"EMG Reading: Right Hand", 
				"Samples", 
				"Voltage Reading", 
				dataset_right
		);
		chart_right.setBackgroundPaint(new Color(245, 245, 245));
		XYPlot plot_right = chart_right.getXYPlot();
		
		ValueAxis axis = plot_right.getDomainAxis();
		//make the x-axis not so cluttered 
		axis.setAutoRange(true);
		// The right chart uses the same 100-sample window and 0 to 5 range as the left one, so the
		// two are directly comparable.
		axis.setFixedAutoRange(100.0);
		//make y-axis have fixed range
		axis = plot_right.getRangeAxis();
		axis.setRange(0.0,5.0);
		plot_right.setBackgroundPaint(Color.white);
		plot_right.setRangeGridlinesVisible(true);
		plot_right.setRangeGridlinePaint(Color.BLACK);
		plot_right.setDomainGridlinesVisible(true);
		plot_right.setDomainGridlinePaint(Color.BLACK);
		
		
		ChartPanel chartPanel_right = new ChartPanel(chart_right);
		chartPanel_right.setBackground(new Color(245, 245, 245));
		chartPanel_right.setBounds(146, 308, 409, 269);
		frmMyofetch.getContentPane().add(chartPanel_right);
		
		textField = new JTextField();
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		textField.setFont(new Font("Tahoma", Font.BOLD, 13));
		textField.setSelectedTextColor(new Color(255, 69, 0));
		textField.setSelectionColor(new Color(255, 69, 0));
		textField.setBorder(new LineBorder(new Color(255, 69, 0), 1, true));
		textField.setDisabledTextColor(new Color(255, 69, 0));
		textField.setBackground(new Color(245, 245, 245));
		textField.setForeground(new Color(255, 69, 0));
		// Not editable, so only the reader thread and the disconnect branch change its text.
		textField.setEditable(false);
		textField.setColumns(10);
		textField.setBounds(12, 251, 113, 22);
		frmMyofetch.getContentPane().add(textField);
		
		JLabel lblMyosHeaded = new JLabel("Myo's headed:");
		lblMyosHeaded.setBounds(12, 230, 122, 16);
		frmMyofetch.getContentPane().add(lblMyosHeaded);
		
		JButton btnConnect = new JButton("Connect");
		btnConnect.setForeground(Color.WHITE);
		btnConnect.setBackground(new Color(255, 69, 0));
		btnConnect.setBorder(new SoftBevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnConnect.setBounds(12, 179, 113, 25);
		frmMyofetch.getContentPane().add(btnConnect);
		
		btnConnect.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				if (btnConnect.getText().equals("Connect")) 
				{
					try{
						// Any exception from looking up or opening the port shows the "Unable to
						// connect" dialog, and no thread is started.
						chosenPort = SerialPort.getCommPort(portList.getItemAt(portList.getSelectedIndex())); 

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
									// connect set jSerialComm's scanner timeout mode, which lets
									// hasNextLine block until a full line arrives.
									Scanner scanner = new Scanner(chosenPort.getInputStream());
									ismoving=false;
									
									try {
										// The reader waits 200 ms before its first read.
										Thread.sleep(200);
									} catch(InterruptedException e) 
									{
										
									}
									
									while(scanner.hasNextLine()) 
									{
										try {
											String line = scanner.nextLine();
											// The limit of 2 splits only at the first '-'. For
											// example, "512-700" gives "512" and "700", but
											// "512-700-3" leaves "700-3" in the second half, which
											// fails to parse. A line with no '-' has no second
											// element. A leading '-', as in "-5-7", gives an empty
											// first half.
											ADCValues = line.split("-",2);
											int number_L = Integer.parseInt(ADCValues[0]); 
											int number_R = Integer.parseInt(ADCValues[1]);
											
											movingavg_L.addData(number_L);
											movingavg_R.addData(number_R);	
											
											double average_L = movingavg_L.getMean();
											double average_R = movingavg_R.getMean();	
											
											// average_L and average_R are fresh locals for each
											// line, so each queued lambda plots its own values.
											EventQueue.invokeLater(() -> series_left.add(xL++,average_L));
											EventQueue.invokeLater(() -> series_right.add(xR++,average_R));		
											
											// A new writer is built for each line, so the current
											// chosenPortBT is always used.
											PrintWriter output = new PrintWriter(chosenPortBT.getOutputStream());
											
											// Order matters: both averages high is checked first,
											// then each alone, and each branch ends with continue.
											// For example, L = 3.2 and R = 1.0 fails the first
											// test and sends 'c'.
											if(average_R >=3 && average_L >=3)
											{
											//Code for forward
													output.print('b');
													output.flush();
													output.close();
													EventQueue.invokeLater(() -> textField.setText("FORWARD"));
													ismoving = true;
													continue;
											}
											if (average_L >= 3)
											{
												//code for right
													output.print('c');
													output.flush();
													output.close();
													EventQueue.invokeLater(() -> textField.setText("RIGHT"));
													ismoving = true;
													continue;
											}
											if(average_R >= 3) 
											{
												//code for left
													output.print('d');
													output.flush();
													output.close();
													EventQueue.invokeLater(() -> textField.setText("LEFT"));
													ismoving = true;
													continue;
											}
											// This test is reached only when both averages are
											// below 3, so it always holds. Unlike the single-input
											// window, 'a' is resent on every such line rather than
											// only on a change.
											if(average_L < 3 && average_R < 3) 
											{
												//code for stop
												
													output.print('a');
													output.flush();
													output.close();
													EventQueue.invokeLater(() -> textField.setText("NOWHERE"));
													ismoving = false;
									
											}
											
											
									} 
											catch(ArrayIndexOutOfBoundsException | NumberFormatException e) 
										
										{
												// A line with no '-' or a non-numeric half ends the
												// reader thread. Reconnecting the input port starts
												// a fresh reader.
												JOptionPane.showMessageDialog(frmMyofetch,"Not in sync. Try reconnecting to the COM port");
												return;
										}
											catch(Exception e) 
										{
												// Any other failure, such as chosenPortBT never
												// having been set, also ends the thread.
												JOptionPane.showMessageDialog(frmMyofetch,"Unable to communicate with Bluetooth Device");
												return;
										}
									
								} scanner.close();
								
							} 
								
						}; 
						thread.start(); 
					}

				} catch (Exception e1) 
					{
						// Shown when the input port cannot be looked up or opened.
						JOptionPane.showMessageDialog(frmMyofetch, "Unable to connect to selected serial port.");
					}
				} 
				else 
					{
						// disconnect from the serial port
						chosenPort.closePort();
						portList.setEnabled(true);
						btnConnect.setText("Connect");
						// Resetting the word keeps the display consistent with no reader feeding
						// commands.
						textField.setText("NOWHERE");
						
					}
		}});
		
		JLabel lblConnectToBluetooth = new JLabel("Connect To Bluetooth");
		lblConnectToBluetooth.setBounds(12, 26, 122, 16);
		frmMyofetch.getContentPane().add(lblConnectToBluetooth);
		
		JButton btnConnectToBT = new JButton("Connect");
		btnConnectToBT.setForeground(Color.WHITE);
		btnConnectToBT.setBackground(new Color(255, 69, 0));
		btnConnectToBT.setBorder(new SoftBevelBorder(BevelBorder.RAISED, null, null, null, null));
		btnConnectToBT.setBounds(12, 72, 113, 25);
		frmMyofetch.getContentPane().add(btnConnectToBT);
		
		btnConnectToBT.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				
				if (btnConnectToBT.getText().equals("Connect")) 
				{

					try{
						chosenPortBT = SerialPort.getCommPort(portListBT.getItemAt(portListBT.getSelectedIndex()));
						
						new SerialCommunication().connect( chosenPortBT);
						
						if (chosenPortBT.isOpen()) 
						{
							btnConnectToBT.setText("Disconnect");
							portListBT.setEnabled(false);

				
						}; 
					

				} catch (Exception e1) 
					{
						JOptionPane.showMessageDialog(frmMyofetch, "Unable to connect to selected serial port." );
					}
				} 
				else 
					{
					
						// If a direction character was the last one sent, 'a' is written before
						// closing, the same character sent when both averages are below 3.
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
