/*
 * Builds one ESC/POS receipt from the string extras of the starting intent and sends it to a
 * printer over a TCP socket or a Bluetooth RFCOMM socket. Both buttons end in print, which takes a
 * Callable that opens the connection. print builds the receipt on the calling thread, then opens,
 * writes, flushes and closes the stream on a new thread and posts the outcome back to the UI
 * thread as a toast. On Android 12 and later the Bluetooth path may first go through a permission
 * request, and its callback calls bluetooth again.
 */
package com.dravilio.hostapr.Print.thermalprinter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dravilio.hostapr.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Print screen. It prints the card that MyCards hands on in its extras as one ESC/POS receipt, to
 * a paired Bluetooth printer or to a network printer at the address typed in.
 */
public class MainActivity extends AppCompatActivity {
    // The serial-port service that Bluetooth thermal printers offer over RFCOMM
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        EditText ip = findViewById(R.id.edittext_tcp_ip);
        EditText port = findViewById(R.id.edittext_tcp_port);
        Button button_tcp = findViewById(R.id.button_tcp);
        // The host and port are read when the button is tapped, so whatever is in the fields at
        // that moment is used.
        button_tcp.setOnClickListener(view -> {
            String host = ip.getText().toString();
            // An empty port means the usual port of network printers.
            int number = port.getText().length() == 0 ? 9100 : Integer.parseInt(port.getText().toString());
            // The Callable runs only on print's worker thread, so the connect, with its 5000 ms
            // timeout, never blocks the UI. A refused or unreachable address ends as a "Print
            // failed" toast. Closing the returned stream in print also closes the socket.
            print(() -> {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(host, number), 5000);
                return socket.getOutputStream();
            });
        });
        Button button_bluetooth = findViewById(R.id.button_bluetooth);
        button_bluetooth.setOnClickListener(view -> bluetooth());
    }

    /**
     * Lists the paired devices and prints to the one chosen. From Android 12 on it first asks for
     * the Bluetooth permission, and carries on once it is granted.
     */
    @SuppressLint("MissingPermission")
    public void bluetooth() {
        // Without the grant the method returns at once. onRequestPermissionsResult calls it again
        // once the user grants, so a denial leaves nothing on screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDevice> devices = new ArrayList<>();
        // A missing or switched-off adapter leaves the list empty, and that is reported the same
        // way as having no paired devices.
        if (adapter != null && adapter.isEnabled()) {
            devices.addAll(adapter.getBondedDevices());
        }
        if (devices.isEmpty()) {
            Toast.makeText(this, "No paired Bluetooth printer", Toast.LENGTH_LONG).show();
            return;
        }
        // names[i] is taken from devices.get(i), so the index the dialog passes as which picks the
        // same device from the list.
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName();
        }
        // The RFCOMM connect blocks, so it sits inside the Callable and runs on print's thread
        // rather than in the dialog's click handler.
        new AlertDialog.Builder(this).setTitle("Paired devices").setItems(names, (dialog, which) -> print(() -> {
            BluetoothSocket socket = devices.get(which).createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            return socket.getOutputStream();
        })).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, because bluetooth is the only place that asks. A denied
        // or cancelled request, with empty results, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bluetooth();
        }
    }

    /**
     * The receipt: initialise the printer, each extra that is given on a line of its own, then feed
     * the paper and cut it.
     */
    public byte[] receipt() {
        // The extras are read in this fixed order and missing ones are skipped. With only card
        // "12345678901234" and price_en "5,000 IQD", the result is ESC @, then
        // "12345678901234\n5,000 IQD\n", then the cut bytes.
        StringBuilder text = new StringBuilder();
        for (String name : new String[]{"id", "name_en", "name_en2", "card", "info", "price_en", "date"}) {
            String value = getIntent().getStringExtra(name);
            if (value != null) {
                text.append(value).append('\n');
            }
        }
        ByteArrayOutputStream receipt = new ByteArrayOutputStream();
        receipt.writeBytes(new byte[]{0x1B, '@'});
        receipt.writeBytes(text.toString().getBytes(StandardCharsets.UTF_8));
        receipt.writeBytes(new byte[]{0x1D, 'V', 'B', 0});
        return receipt.toByteArray();
    }

    // Connecting and writing happen off the main thread; the outcome is shown as a toast.
    void print(Callable<OutputStream> printer) {
        // The receipt is built here on the caller's thread, so getIntent is read before the worker
        // starts.
        byte[] receipt = receipt();
        new Thread(() -> {
            String result;
            // try-with-resources closes the stream even when write or flush throws. If call itself
            // throws, there is nothing to close and the catch reports it.
            try (OutputStream out = printer.call()) {
                out.write(receipt);
                out.flush();
                result = "Printed";
            } catch (Exception e) {
                result = "Print failed: " + e.getMessage();
            }
            // result is assigned in two branches and so is not effectively final; this copy is
            // what the UI-thread lambda can capture.
            String message = result;
            runOnUiThread(() -> Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show());
        }).start();
    }
}
