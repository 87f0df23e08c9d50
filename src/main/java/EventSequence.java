/*
 * Keeps the timed meta events for the tempo track. addTempo, addTimeSignature and addKeySignature
 * each store their payload in a per-type Vector and append a TimedEvent to entries that holds the
 * tick and a type code. getEventBytes finds an entry's payload by counting the earlier entries of
 * the same type. Each per-type Vector must therefore stay in the same order as its entries, and
 * clear empties all the lists together to keep them matched.
 */
import java.util.Vector;

public final class EventSequence
{
	private Vector tempos, timeSignatures, keySignatures, otherEvents;
	public Vector entries;
	/**
	 * Subtracted from every added tick. It is set to zero in the constructor and never changed, so
	 * stored ticks equal the given ticks.
	 */
	private int tickOffset;
	
	
	/**
	 * Scratch counters for getEventBytes; they only matter during that call.
	 */
	private int tempoIndex, timeSignatureIndex, keySignatureIndex, otherIndex, cursor;

    
	public EventSequence(Score s)
	{
		tickOffset = 0;
		tempos = new Vector();
		timeSignatures = new Vector();
		keySignatures = new Vector();
		otherEvents = new Vector();
		entries = new Vector();
	}
	
	
	// MIDI meta event types: 0x51 tempo, 0x58 time signature, 0x59 key signature
	public final void addTempo(Tempo t, int tick)
	{
		tempos.addElement(t);
		entries.addElement(new TimedEvent(tick - tickOffset, (byte)0x51));
	}
	
	
	public final void addTimeSignature(TimeSignature ts, int tick)
	{
		timeSignatures.addElement(ts);
		entries.addElement(new TimedEvent(tick - tickOffset, (byte)0x58));
	}
	
	
	public final void addKeySignature(KeySignature ks, int tick)
	{
		keySignatures.addElement(ks);
		entries.addElement(new TimedEvent(tick - tickOffset, (byte)0x59));
	}
	
	
	public final byte[] getEventBytes(int index)
	{
		TimedEvent event;
		// An index past the end gives null, and MidiWriter.buildMidi skips null results.
		if(index >= entries.size())
			return null;
		// The counters start at -1, so counting the entry at index itself turns them into
		// zero-based positions. E.g. entries tempo, key, tempo with index 2 leave tempoIndex at 1,
		// the second Tempo.
		tempoIndex = timeSignatureIndex = keySignatureIndex = otherIndex = -1;
		// count how many events of each type come up to and including index
		for(cursor = 0; cursor <= index; cursor++)
		{
			event = (TimedEvent)entries.elementAt(cursor);
			if(event.type == (byte)0x51)
				tempoIndex++;
			else if(event.type == (byte)0x58)
				timeSignatureIndex ++;
			else if(event.type == (byte)0x59)
				keySignatureIndex++;
			else
				otherIndex++;			
		}
		event = (TimedEvent)entries.elementAt(index);
		if(event.type == (byte)0x51)
			return ((Tempo)(tempos.elementAt(tempoIndex))).toBytes();
		else if(event.type == (byte)0x58)
			return ((TimeSignature)(timeSignatures.elementAt(timeSignatureIndex))).toTimeSignatureBytes();
		else if(event.type == (byte)0x59)
			return ((KeySignature)(keySignatures.elementAt(keySignatureIndex))).toKeySignatureBytes();
		else
			return ((ByteHolder)(otherEvents.elementAt(otherIndex))).data;			
	}
	
	
	public final void clear()
	{
		entries.removeAllElements();
		keySignatures.removeAllElements();
		timeSignatures.removeAllElements();
		tempos.removeAllElements();
		otherEvents.removeAllElements();
	}
	
	
	public final Tempo getTempo(int index)
	{
		return (Tempo)tempos.elementAt(index);
	}
}
