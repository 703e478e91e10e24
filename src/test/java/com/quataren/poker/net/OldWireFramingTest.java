/*
 * Sends one ErrorMessage from the client end of a loopback socket pair and checks that
 * MessageReceiver on the accepted end rebuilds an ErrorMessage of the same type.
 */
package com.quataren.poker.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quataren.poker.net.messages.ErrorMessage;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class OldWireFramingTest {
    @Test
    public void sentMessageIsReceivedWhole() throws Exception {
        // Port 0 picks a free port, and the client connects before accept runs, its connection
        // held in the backlog of 1, so accept does not block.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            MessageSender.createMessageSender(client).send(new ErrorMessage(ErrorMessage.SERVER_FULL));
            Message received = MessageReceiver.createMessageReceiver(accepted).receive();
            assertTrue(received instanceof ErrorMessage);
            assertEquals(ErrorMessage.SERVER_FULL, ((ErrorMessage) received).getErrorType());
        }
    }
}
