/**
 * Stores a tempo as microseconds per beat, converting to and from bpm by dividing into 60000000.
 * It encodes the value as an FF 51 03 meta event in three big-endian bytes; e.g. 120 bpm gives
 * 500000, written 07 A1 20.
 */
public final class Tempo
{
	private int microsecondsPerBeat;


	public Tempo()
	{
		microsecondsPerBeat = 600000;
	}


	public final void setBpm(int bpm)
	{
		microsecondsPerBeat = 60000000 / bpm;
	}


	private int getBpm()
	{
		return 60000000 / microsecondsPerBeat;
	}


	public final byte[] toBytes()
	{
		byte[] tempoBytes = new byte[6];
		tempoBytes[0] = (byte)0xFF;
		tempoBytes[1] = (byte)0x51;
		tempoBytes[2] = 3;
		tempoBytes[3] = (byte)((microsecondsPerBeat >> 16) & 0xFF);
		tempoBytes[4] = (byte)((microsecondsPerBeat >> 8) & 0xFF);
		tempoBytes[5] = (byte)((microsecondsPerBeat >> 0) & 0xFF);
		return tempoBytes;
	}


	public final String toString()
	{
		return(String.valueOf(getBpm()) + "bpm");
	}
}
