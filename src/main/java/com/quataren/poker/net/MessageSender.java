/*
 * Writes messages in the frame layout MessageReceiver reads: a two-byte length, then the
 * serialized bytes. The stream variant serializes, writes and flushes inside one synchronized
 * method, so frames from concurrent callers do not interleave. The channel variant builds each
 * frame, or a batch of frames, in a fresh direct ByteBuffer and keeps calling write until it is
 * drained.
 */
package com.quataren.poker.net;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;


public abstract class MessageSender {
    public static MessageSender createMessageSender(Socket s) throws IOException {
        return new MessageSenderSocket(s.getOutputStream());
    }

    public static MessageSender createMessageSender(SocketChannel channel) {
        return new MessageSenderChannel(channel);
    }

    public abstract void send(Message m) throws IOException, MessageSerializationException;

    public abstract void send(CombinedMessage cm) throws IOException;

    public abstract void send(SerializedMessage sm) throws IOException;

    private final static class MessageSenderSocket extends MessageSender {
        private final DataOutputStream dos;

        public MessageSenderSocket(OutputStream os) throws IOException {
            this.dos = new DataOutputStream(new BufferedOutputStream(os));
        }

        public synchronized void send(Message m) throws IOException, MessageSerializationException {
            SerializedMessage sm = Message.serializeMessage(m);
            // The header is a signed short, so payloads above 32767 bytes cannot be framed.
            if (sm.size > Short.MAX_VALUE)
                throw new IllegalStateException("Message too long");
            dos.writeShort(sm.size);
            dos.write(sm.bytes, 0, sm.size);
            // Without flush the frame could stay in the BufferedOutputStream and never reach the
            // peer.
            dos.flush();
        }

        @Override
        public void send(CombinedMessage cm) throws IOException {
            throw new RuntimeException("Not implemented");
        }

        @Override
        public void send(SerializedMessage sm) throws IOException {
            throw new RuntimeException("Not implemented");
        }
    }

    /**
     * Builds each frame, or batch of frames, in one buffer and hands it to channel.write until the
     * whole buffer is written.
     */
    private final static class MessageSenderChannel extends MessageSender {
        private final SocketChannel channel;

        public MessageSenderChannel(SocketChannel channel) {
            this.channel = channel;
        }

        @Override
        public void send(Message m) throws IOException, MessageSerializationException {
            send(Message.serializeMessage(m));
        }

        @Override
        public void send(CombinedMessage cm) throws IOException {
            int count = cm.count();
            // Room for a two-byte header per message plus cm.size(); if cm.size() is less than the
            // summed payload sizes, put throws BufferOverflowException. Example: payloads of 10
            // and 20 bytes need 2*2 + 30 = 34 bytes.
            ByteBuffer bb = ByteBuffer.allocateDirect(count * 2 + cm.size());
            ArrayList<SerializedMessage> msgs = cm.getMessages();
            for (SerializedMessage sm : msgs) {
                // The check runs while filling, before any write, so one oversized message rejects
                // the whole batch with nothing sent.
                if (sm.size > Short.MAX_VALUE)
                    throw new IllegalStateException("Message too long");

                bb.putShort((short) sm.size);
                bb.put(sm.bytes, 0, sm.size);
            }
            ((Buffer) bb).flip();
            // On a non-blocking channel, write may take only part of the buffer; the rest is
            // written by further calls.
            while (bb.hasRemaining())
                channel.write(bb);
        }

        @Override
        public void send(SerializedMessage sm) throws IOException {
            if (sm.size > Short.MAX_VALUE)
                throw new IllegalStateException("Message too long");

            // Two header bytes plus the payload; a 100-byte payload needs a 102-byte buffer.
            ByteBuffer bb = ByteBuffer.allocateDirect(sm.size + 2);
            bb.putShort((short) sm.size);
            bb.put(sm.bytes, 0, sm.size);
            ((Buffer) bb).flip();

            while (bb.hasRemaining())
                channel.write(bb);
        }
    }
}
