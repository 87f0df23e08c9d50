/*
 * Holds one track's note events in order, plus the name, channel and program that MidiWriter
 * writes at the track's start.
 */
import java.util.Vector;

public final class Track
{
	public Vector events;
	public String name;
	public byte channel;
	public byte program;


	public Track()
	{
		name = "new track";
		events = new Vector();
		program = 0;
		channel = 0;
	}


	public final void addEvent(NoteEvent n)
	{
		events.addElement(n);
	}


	public final NoteEvent getEvent(int i)
	{	
		return (NoteEvent)events.elementAt(i);
	}
	

	public final int eventCount()
	{
		return events.size();
	}
}
