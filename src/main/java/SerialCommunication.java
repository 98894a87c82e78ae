/*
 * Opens a given serial port, throwing SerialPortInvalidPortException when that fails, then
 * switches it to scanner timeouts so callers can wrap its input stream in a Scanner.
 */
import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

public class SerialCommunication {
	
		/**
		 * No baud rate or framing is set here, so the port keeps whatever settings it already has.
		 */
		void connect(SerialPort port) throws Exception {
		
		// Open the port
		if (port.openPort())
			System.out.println("Successfully opened the port.");
		else {
			System.out.println("Unable to open the port.");
			throw new SerialPortInvalidPortException(); 
		}
		
		// Set port parameters
		port.setComPortTimeouts(SerialPort.TIMEOUT_SCANNER, 0, 0);
		
	}

}
