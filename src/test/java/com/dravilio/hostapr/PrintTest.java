package com.dravilio.hostapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;

import com.dravilio.hostapr.Cards.MyCards;
import com.dravilio.hostapr.Print.thermalprinter.MainActivity;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PrintTest extends AppTestBase {
    private static final String RECEIPT_START = "\u001B@", CUT = "\u001DVB\u0000";

    private static MainActivity printScreen(String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void printOverTcp(MainActivity print, int port) {
        ((EditText) print.findViewById(R.id.edittext_tcp_ip)).setText("127.0.0.1");
        ((EditText) print.findViewById(R.id.edittext_tcp_port)).setText(String.valueOf(port));
        print.findViewById(R.id.button_tcp).performClick();
    }

    @Test
    public void printFromMyCardsSendsTheCardToANetworkPrinter() throws Exception {
        MyCards myCards = bought(loggedIn());
        row(myCards, R.id.food_recipes_list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrint).performClick();
        MainActivity print = next(myCards, MainActivity.class);
        String card = print.getIntent().getStringExtra("card");
        assertTrue(card.matches("\\d{14}"));

        try (ServerSocket printer = new ServerSocket(0)) {
            CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
                try (Socket client = printer.accept(); InputStream in = client.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            printOverTcp(print, printer.getLocalPort());
            waitFor(received::isDone);
            assertEquals(RECEIPT_START + "1\nZain top-up\nZain 5000\n" + card + "\nDial *101*code# to top up\n5,000 IQD\n"
                    + print.getIntent().getStringExtra("date") + "\n" + CUT, received.get());
        }
        waitFor(() -> "Printed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bluetoothPrintsToThePairedDeviceChosen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(printer));

        printScreen("card", "12345678901234", "price_en", "5,000 IQD").findViewById(R.id.button_bluetooth).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getOutputStreamSink();
        String expected = RECEIPT_START + "12345678901234\n5,000 IQD\n" + CUT;
        byte[] receipt = new byte[expected.length()];
        new DataInputStream(sink).readFully(receipt);
        assertEquals(expected, new String(receipt, StandardCharsets.UTF_8));
    }

    @Test
    public void noPrinterAtTheAddressShowsTheError() throws Exception {
        int closedPort;
        try (ServerSocket nothing = new ServerSocket(0)) {
            closedPort = nothing.getLocalPort();
        }
        printOverTcp(printScreen("card", "12345678901234"), closedPort);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Print failed"));
    }
}
