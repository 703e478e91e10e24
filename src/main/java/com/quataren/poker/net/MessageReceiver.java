/*
 * Reads length-prefixed messages from a connection: each frame is a two-byte big-endian length
 * followed by that many payload bytes, which Message.read parses through an ADataInputStream. The
 * socket variant blocks until a whole frame is in. The channel variant needs a non-blocking
 * channel and keeps partial data in its buffers between calls, so its receive returns null until a
 * frame is complete.
 */
package com.quataren.poker.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public abstract class MessageReceiver {
    public static MessageReceiver createMessageReceiver(Socket s) throws IOException {
        return new MessageReceiverSocket(s);
    }

    public static MessageReceiver createMessageReceiver(SocketChannel channel) {
        return new MessageReceiverChannel(channel);
    }

    public abstract Message receive() throws IOException, MessageFormatException;

    public abstract int getSize();

    private final static class MessageReceiverSocket extends MessageReceiver {
        private static final short MAX_MESSAGE_LENGTH = Short.MAX_VALUE;
        private final DataInputStream dis;
        private short size;

        public MessageReceiverSocket(Socket s) throws IOException {
            this.dis = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        }

        @Override
        public Message receive() throws IOException, MessageFormatException {
            // DataInputStream.readShort blocks until both header bytes arrive and throws
            // EOFException if the stream ends first.
            size = dis.readShort();
            if (size <= 0 || size > MAX_MESSAGE_LENGTH)
                throw new IOException("Illegal message length: " + size);

            byte[] bytes = new byte[size];
            int totalRead = 0;
            int res;
            // A read may return fewer bytes than asked, so the loop continues from totalRead until
            // all size bytes are in; -1 means the stream ended mid-frame.
            do {
                res = dis.read(bytes, totalRead, size - totalRead);
                if (res < 0)
                    throw new EOFException();
                totalRead += res;
            } while (totalRead < size);

            Message m;
            // Parsing works on an in-memory copy, so an IOException here comes from a malformed
            // payload rather than the connection, and it is reported as MessageFormatException.
            try {
                m = Message.read(new ADataInputStream(new ByteArrayInputStream(bytes)));
            } catch (IOException e) {
                throw new MessageFormatException(e);
            }

            return m;
        }

        /**
         * Length of the last header read, kept even if its payload failed to parse; 0 before the
         * first receive.
         */
        @Override
        public int getSize() {
            return size;
        }
    }

    private final static class MessageReceiverChannel extends MessageReceiver {
        private static final short MAX_MESSAGE_LENGTH = 1024;
        private final SocketChannel channel;
        private final ByteBuffer lengthBuffer;
        private boolean lengthRead;
        private ByteBuffer messageBuffer;

        public MessageReceiverChannel(SocketChannel channel) {
            if (channel.isBlocking())
                throw new IllegalArgumentException("Channel must be in non-blocking mode");
            this.channel = channel;
            this.lengthBuffer = ByteBuffer.allocate(2);
        }

        /**
         * Each call does one step, collecting either header bytes or body bytes but never both, so
         * a message takes at least two calls. Example: a 10-byte frame already waiting is returned
         * on the second call, because the first call only fills the 2-byte lengthBuffer and
         * returns null.
         */
        public Message receive() throws IOException, MessageFormatException {
            Message m;
            if (!lengthRead) {
                readLength();
                m = null;
            } else {
                m = readMessage();
            }
            return m;
        }

        private void readToBuffer(ByteBuffer buf) throws IOException {
            int read = channel.read(buf);
            if (read == -1)
                throw new EOFException();
            // A read of zero bytes means no data yet; the buffer is left as it was and the caller
            // sees the frame as incomplete.
            if (read == 0)
                return;
        }

        private void readLength() throws IOException {
            readToBuffer(lengthBuffer);

            // A header split across reads leaves lengthBuffer part-filled, and the next call
            // continues where it stopped; rewind then lets getShort read both collected bytes.
            if (lengthBuffer.remaining() == 0) {
                lengthRead = true;
                ((Buffer) lengthBuffer).rewind();
                short toRead = lengthBuffer.getShort();
                if (toRead <= 0 || toRead > MAX_MESSAGE_LENGTH)
                    throw new IOException("Illegal bytesToRead (" + toRead + ")");
                // The body buffer is exactly the frame length, so a read never takes bytes of the
                // next frame off the channel.
                messageBuffer = ByteBuffer.allocate(toRead);
            }
        }

        private Message readMessage() throws IOException, MessageFormatException {
            readToBuffer(messageBuffer);

            Message m;
            if (messageBuffer.remaining() == 0) {
                // State is reset before parsing, so a MessageFormatException still leaves the
                // receiver waiting for the next header; the rewind makes lengthBuffer ready to
                // fill again.
                lengthRead = false;
                ((Buffer) lengthBuffer).rewind();
                ADataInputStream dis = new ADataInputStream(new ByteArrayInputStream(messageBuffer.array()));
                messageBuffer = null;
                try {
                    m = Message.read(dis);
                } catch (IOException e) {
                    throw new MessageFormatException(e);
                }
            } else {
                m = null;
            }
            return m;
        }

        /**
         * Capacity of the body being collected; 0 while waiting for a header or after a message
         * has been returned.
         */
        public int getSize() {
            int i = 0;
            try {
                i = messageBuffer != null ? messageBuffer.capacity() : 0;
            } catch(NullPointerException e) {
                // ignored, the size is reported as 0
            }
            return i;
        }
    }
}
