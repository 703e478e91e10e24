package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subtype 14, the running duels: a var-long count, then per duel the table id, name, buy-in and
 * rank.
 */
public final class DuelState extends SubtypeMessage {
	private ArrayList duels;
	
	public DuelState() {
		super(14);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		int size = (int)input.readVarLong();
		
		duels = new ArrayList(size);
		
		// Arguments are evaluated left to right, so the read order is the constructor's.
		for(int i = 0; i < size; i++)
			duels.add(new Duel(input.readInt(), input.readUTF(), input.readVarLong(), (int)input.readVarLong()));
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeVarLong(duels.size());
		
		for(Iterator i = duels.iterator(); i.hasNext();) {
			Duel duel = (Duel)i.next();
			
			output.writeInt(duel.id);
			output.writeUTF(duel.name);
			output.writeVarLong(duel.buyin);
			output.writeVarLong(duel.rank);
		}
	}
	
	public ArrayList getDuels() {
		return duels;
	}
	
	public static final class Duel {
		public final int id;
		public final String name;
		public final long buyin;
		public final int rank;
		
		Duel(int id, String name, long buyin, int rank) {
			this.id = id;
			this.name = name;
			this.buyin = buyin;
			this.rank = rank;
		}
	}
}
