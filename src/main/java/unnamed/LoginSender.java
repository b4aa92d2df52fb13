/*
 * Runs on its own thread and sends login requests for a LoginForm. Each loop waits on the form's
 * monitor, then POSTs the form-encoded postData the form left in the public field and reads the
 * reply. A reply of "0" means rejected; anything else is stored as the user name in preferences.
 * After a successful login it picks the next screen by comparing the saved date with today's date
 * string.
 */
package unnamed;

import Maply.MaplyMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class LoginSender implements Runnable {
    public String postData = "";

    private LoginForm form = null;
    private boolean stopped = false;

    public LoginSender(LoginForm form) {
        this.form = form;
    }

    public final void run() {
        while (!stopped) {
            // Wait until the form supplies credentials and notifies.
            synchronized (form) {
                try {
                    form.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (stopped) {
                continue;
            }

            try {
                String url = "https://geo.example/showmap/rup.php";                

                HttpConnection httpConnection = (HttpConnection) Connector.open(url);
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length counts the characters of postData, which equals the bytes sent
                // only while postData is single-byte text.
                httpConnection.setRequestProperty("Content-Length", String.valueOf(postData.length()));

                DataOutputStream outputStream = httpConnection.openDataOutputStream();
                outputStream.write(postData.getBytes());
                outputStream.close();

                if (httpConnection.getResponseCode() == 200) {
                    DataInputStream inputStream = httpConnection.openDataInputStream();
                    StringBuffer response = new StringBuffer();
                    int buffer;
                    // Each byte becomes one char, so the reply is read as single-byte text until
                    // the stream ends.
                    while ((buffer = inputStream.read()) != -1) {
                        response.append((char) buffer);
                    }
                    String str = response.toString();

                    if (str.equals("0")) {
                        form.delete(2);
                        form.append("\u7528\u6237\u540d\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5");
                    } else {
                        form.delete(2);
                        form.append("\u767b\u5f55\u6210\u529f\uff0c\u5f00\u59cb\u8bb0\u5f55\u8f68\u8ff9");
                        MaplyMidlet.display("\u767b\u5f55\u6210\u529f\uff0c\u5f00\u59cb\u8bb0\u5f55\u8f68\u8ff9", 2, form);
                        Preferences settings = MaplyMidlet.getPreferences();
                        settings.userName = str;
                        settings.save();
                        
                        String lastDate = settings.date;
                        String nowDate = MaplyMidlet.getDateStr(1);

                        // With no saved date or a different day, the track options open first; on
                        // the same day it goes straight to a Bluetooth device search when the
                        // device supports it.
                        if (lastDate == null || !lastDate.equals(nowDate)) {
                            MaplyMidlet.display(new TrackOptionsForm(form));
                        } else {
                            if (MaplyMidlet.bluetoothCapable()) {
                                MaplyMidlet.display(new BluetoothDevicePicker(form).startSearch());
                            } else {
                                MaplyMidlet.display("\u60a8\u7684\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259.", form);
                            }
                        }
                    }

                    inputStream.close();

                }
                // For a status other than 200 nothing on the form changes; the connection is
                // closed and the loop waits for the next notify.
                httpConnection.close();
            } catch (IOException e) {
                // An I/O failure is only printed; the loop continues and waits for the next
                // submission.
                e.printStackTrace();
            }
        }
    }
}
