/*
 * Checks the text forms of key signatures, time signatures and tempo. The second time signature
 * byte is a power-of-two exponent: 3 gives 8 and 0 gives 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NamesTest
{
	@Test
	public void keySignatures()
	{
		assertEquals("Eb major", new KeySignature((byte)-3, (byte)0).toString());
		assertEquals("C minor", new KeySignature((byte)-3, (byte)1).toString());
		assertEquals("F# major", new KeySignature((byte)6, (byte)0).toString());
	}


	@Test
	public void timeSignatures()
	{
		assertEquals("6/8", new TimeSignature((byte)6, (byte)3).toString());
		assertEquals("4/1", new TimeSignature((byte)4, (byte)0).toString());
	}


	@Test
	public void tempo()
	{
		Tempo t = new Tempo();
		t.setBpm(120);
		assertEquals("120bpm", t.toString());
	}
}
