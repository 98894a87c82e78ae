/*
 * Collects the system names of the serial ports that jSerialComm finds, in its order, to fill the
 * connection drop-downs; the result is empty when no ports are found.
 */
import com.fazecast.jSerialComm.SerialPort;

import java.util.Vector;

public class PortsList {
	public static Vector<String> FindPorts() {
		
        Vector<String> portNames=new Vector<String>();
        
        SerialPort[] AvailablePorts = SerialPort.getCommPorts();
        for (int i=0; i < AvailablePorts.length; i++) {
			portNames.addElement(AvailablePorts[i].getSystemPortName());
		}
		return portNames;
	}

}
