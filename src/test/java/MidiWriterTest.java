/*
 * Builds scores by hand and writes them as MIDI, then reads the bytes back with Java Sound to
 * check resolution and event ticks. A second test checks that play with no open store leaves
 * recordId at -1.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.sound.midi.MidiSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MIDI written from a Score built in code. The writer needs the host's record store and display.
 */
public class MidiWriterTest
{
	@BeforeClass
	public static void startHost() throws Exception
	{
		Host.start();
	}


	@Test
	public void restsMoveNotesOnAndNotesEndingTogetherStopAtOneTick() throws Exception
	{
		Score score = new Score();
		Track track = score.getTrack(0);
		track.program = 40;
		// A pitch 0 event is a rest that only moves the start on. The third argument is the gap to
		// the next start, and the fourth is the length.
		track.addEvent(new NoteEvent((byte)0, (byte)0, 30, 30));
		track.addEvent(new NoteEvent((byte)60, (byte)100, 120, 120));
		track.addEvent(new NoteEvent((byte)0, (byte)0, 60, 60));
		// With a gap of 0, note 67 starts at tick 210 like 64 does. Both end at 330 with two offs
		// there, before 72 starts at 330 and ends at 810.
		track.addEvent(new NoteEvent((byte)64, (byte)100, 0, 120));
		track.addEvent(new NoteEvent((byte)67, (byte)100, 120, 120));
		track.addEvent(new NoteEvent((byte)72, (byte)100, 0, 480));
		score.writer.play();
		javax.sound.midi.Sequence s = MidiSystem.getSequence(new ByteArrayInputStream(score.writer.buffer, 0, score.writer.position));
		assertEquals(120, s.getResolution());
		assertEquals(Arrays.asList("0 program 40", "30 on 60", "150 off 60", "210 on 64", "210 on 67", "330 off 64", "330 off 67", "330 on 72", "810 off 72"), Host.events(s.getTracks()[1]));
	}


	@Test
	public void playWithoutAnOpenStoreSavesNothing() throws Exception
	{
		Score score = new Score();
		score.getTrack(0).addEvent(new NoteEvent((byte)60, (byte)100, 120, 120));
		// The store stays null when the constructor cannot open it.
		score.writer.store = null;
		score.writer.play();
		// recordId still -1 means no record was saved.
		assertEquals(-1, score.writer.recordId);
	}
}
