/*
 * Carries the opening details a client sends: protocol version, connection type, alive interval,
 * device manufacturer and model, SDK level and a uid, passing 6 to the Message constructor. It
 * reports that no login is required. serialize and deserialize handle the fields in one fixed
 * order after the base part, so a new field must be added at the same place in both.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class HelloMessage extends Message {
    private byte version;
    private byte connectionType;
    private byte aliveInterval;
    private String deviceManufacturer;
    private String deviceModel;
    private int deviceSdk;
    private String uid;

    public HelloMessage() {}

    public HelloMessage(byte version, byte connectionType, byte aliveInterval, String deviceManufacturer,
                        String deviceModel, int deviceSdk, String uid) {
        super(6);
        this.version = version;
        this.connectionType = connectionType;
        this.aliveInterval = aliveInterval;
        // Manufacturer and model go through truncateString with a limit of 100; the uid is stored
        // as given.
        this.deviceManufacturer = truncateString(deviceManufacturer, 100);
        this.deviceModel = truncateString(deviceModel, 100);
        this.deviceSdk = deviceSdk;
        this.uid = uid;
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    public byte getVersion() {
        return version;
    }

    public byte getConnectionType() {
        return connectionType;
    }

    public byte getAliveInterval() {
        return aliveInterval;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getDeviceSdk() {
        return deviceSdk;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Three bytes, two UTF strings, an int, then the uid; deserialize must mirror this order
     * exactly.
     */
    protected void serialize(ADataOutputStream dos) throws IOException {
        super.serialize(dos);
        dos.writeByte(version);
        dos.writeByte(connectionType);
        dos.writeByte(aliveInterval);
        dos.writeUTF(deviceManufacturer);
        dos.writeUTF(deviceModel);
        dos.writeInt(deviceSdk);
        dos.writeUTF(uid);
    }

    protected void deserialize(ADataInputStream dis) throws IOException {
        super.deserialize(dis);
        version = dis.readByte();
        connectionType = dis.readByte();
        aliveInterval = dis.readByte();
        deviceManufacturer = dis.readUTF();
        deviceModel = dis.readUTF();
        deviceSdk = dis.readInt();
        uid = dis.readUTF();
    }
}
