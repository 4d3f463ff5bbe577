package stubs;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a network ESC/POS thermal printer: it listens on a port and shows the text of each
 * receipt it receives, without the printer's command bytes.
 * Start it with: java stubs/PrinterStub.java [port, 9100 unless given]
 */
public class PrinterStub {
    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 9100)) {
            System.out.println("Printer stand-in on port " + server.getLocalPort());
            while (true) {
                try (Socket client = server.accept()) {
                    // Only ESC @ and GS V B n are stripped below, so any other ESC/POS command
                    // bytes, which a real printer would act on, show here as text.
                    String receipt = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    // ESC @ initialises the printer, GS V B n feeds the paper and cuts it.
                    System.out.println(receipt.replaceAll("\u001B@|\u001DVB.", "") + "----- cut -----");
                }
            }
        }
    }
}
