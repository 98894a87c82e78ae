/*
 * Keeps a sliding window of the last period readings, each converted to volts, and returns their
 * mean rounded to two decimals. The running sum is updated on every add and remove, so neither
 * call loops over the window.
 */
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.Queue;

public class MovingAverage 
{
    /**
     * Queue of readings in volts, oldest at the head; it never holds more than window entries
     * after addData returns.
     */
    private final Queue <Double> Dataset; 
    private final int window; 
    private double sum; 

    public MovingAverage(int period) 
    { 
        this.Dataset = new LinkedList<>(); 
        this.window = period; 
    } 
  
    public void addData(int n)
    { 
    	if(n>1023)
    	{ //Readings above the 10-bit ADC range count as zero
    		n=0;
    	}
        double num = n;
        // scale the ADC reading to volts (5 V / 1023)
        num=num*(0.004887585532746823);
        // The new value is added first and the oldest is dropped only when the window overflows.
        // For example, with a window of 5, the sixth call removes the first value from both the
        // queue and the sum.
        this.sum += num; 
        this.Dataset.add(num); 
        if (this.Dataset.size() > this.window) 
            this.sum -= this.Dataset.remove(); 
    } 
  
    public double getMean() 
    { 
         // Called before any addData, this divides 0 by 0, and BigDecimal.valueOf rejects the
         // resulting NaN. With a window of 2 holding 512 and 1023, the volts 2.5024 and 5.0
         // average 3.7512, which rounds to 3.75.
         return BigDecimal.valueOf(this.sum/this.Dataset.size()).setScale(2, RoundingMode.HALF_UP).doubleValue();
    } 
}
