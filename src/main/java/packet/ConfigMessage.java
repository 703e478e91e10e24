/*
 * Carries three version bytes, then name, platform, a build int and a channel string, in one fixed
 * order with no optional fields. The no-arg constructor serves decoding. The full constructor
 * passes 6 to Message2 and runs name and platform through the inherited truncate with a limit of
 * 100.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class ConfigMessage extends Message2 {
	private byte major;
	private byte minor;
	private byte patch;
	private String name;
	private String platform;
	private int build;
	private String channel;
	
	public ConfigMessage() {}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		// These reads follow the exact order in which writeTo emits the fields, so reordering
		// either method breaks the other.
		major = input.readByte();
		minor = input.readByte();
		patch = input.readByte();
		
		name = input.readUTF();
		platform = input.readUTF();
		build = input.readInt();
		channel = input.readUTF();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeByte(major);
		output.writeByte(minor);
		output.writeByte(patch);
		output.writeUTF(name);
		output.writeUTF(platform);
		output.writeInt(build);
		output.writeUTF(channel);
	}
	
	public ConfigMessage(byte major, byte minor, byte patch, String name, String platform, int build, String channel) {
		super(6);

		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.name = truncate(name, 100);
		this.platform = truncate(platform, 100);
		this.build = build;
		this.channel = channel;
	}
}
