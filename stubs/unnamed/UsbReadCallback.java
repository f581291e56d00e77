/*
 * Stand-in for the usb-serial library's I/O listener (com.hoho.android.usbserial, served by no
 * registry here), under the name the app's code uses.
 */
package unnamed;

public interface UsbReadCallback
{
	void onDataReceived(byte[] data);
	void onError(Exception e);
}
