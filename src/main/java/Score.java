/*
 * Holds a piece's tracks, title, tempo and tempo-track meta events, and owns the MidiWriter that
 * plays it. The constructor creates the EventSequence before the MidiWriter, then calls reset.
 * reset refills the sequence with a key signature, a 120 bpm tempo and a time signature, all at
 * tick 0, and leaves one new track.
 */
import java.util.Vector;

public final class Score
{
	private int[] noteLengths;
	public int tempo;
	public Vector tracks;
	public String title;
	public MidiWriter writer;
	public EventSequence sequence;


	public Score()
	{
		noteLengths = new int[11];
		tempo = 120;
		updateNoteLengths();
		title = "my song";
		sequence = new EventSequence(this);
		tracks = new Vector();
		writer = new MidiWriter(this);
		System.out.println("hello - I'm Score...");
		reset();
	}


	private void setTempo(int t)
	{
		tempo = t;
		updateNoteLengths();
	}


	/**
	 * Tick lengths for 11 note values, scaled from tempo. E.g. tempo 120 gives 480, 360, 240, 180,
	 * 120, 90, 60, 45, 30, 21 and 15; integer division happens before multiplying.
	 */
	private void updateNoteLengths()
	{
		noteLengths[0] = tempo * 4;
		noteLengths[1] = tempo * 3;
		noteLengths[2] = tempo * 2;
		noteLengths[3] = (int)(tempo * 1.5);
		noteLengths[4] = tempo;
		noteLengths[5] = tempo/4 * 3;
		noteLengths[6] = tempo / 2;
		noteLengths[7] = tempo / 8 * 3;
		noteLengths[8] = tempo / 4;
		noteLengths[9] = tempo / 16 * 3;
		noteLengths[10] = tempo / 8;
	}


	public final Track getTrack(int i)
	{
		return (Track)(tracks.elementAt(i));
	}

	
	private void addTrack()
	{
		Track t = new Track();
		t.name = "New track";
		t.channel = 0;
		t.program = 0;
		tracks.addElement(t);
	}


	public final void reset()
	{
		sequence.clear();
		sequence.addKeySignature(new KeySignature((byte)0, (byte)0), 0);
		Tempo t = new Tempo();
		t.setBpm(120);
		sequence.addTempo(t, 0);
		sequence.addTimeSignature(new TimeSignature((byte)4, (byte)2), 0);
		tracks.removeAllElements();
		title = "New score";
		setTempo(120);
		addTrack();
	}
}
