/**
 * One note, or a rest when pitch is 0, in a Track. deltaTime advances time to the next event, and
 * time is the note's length, which MidiWriter counts down on copies. tieStart and tieEnd join two
 * events into one sounding note.
 */
public final class NoteEvent
{
	public byte pitch, velocity;
	public int deltaTime, time;
	public boolean tieStart;
	public boolean tieEnd;


	public NoteEvent()
	{
	}


	public NoteEvent(NoteEvent ne)
	{
		pitch = ne.pitch;
		velocity = ne.velocity;
		deltaTime = ne.deltaTime;
		time = ne.time;
		tieEnd = ne.tieEnd;
		tieStart = ne.tieStart;
	}


	public NoteEvent(byte p, byte v, int dt, int t)
	{
		pitch = p;
		velocity = v;
		deltaTime = dt;
		time = t;
		tieStart = false;
		tieEnd = false;
	}


	public NoteEvent(byte p, byte v, int t)
	{
		pitch = p;
		velocity = v;
		time = t;
	}


	public final String toString()
	{
		return("Note, pitch = " + pitch + " velocity = " + velocity + " deltaTime = " + deltaTime + " and duration = " + time + " and tf = " + tieStart + ", tb = " + tieEnd + " ...");
	}
}
