public final class TimeSignature
{

    private byte numerator;
    private byte denominatorPower;
    private byte clocksPerBeat;
    private byte thirtySecondsPerBeat;

    public TimeSignature(byte numerator, byte denominatorPower)
    {
        this.numerator = numerator;
        this.denominatorPower = denominatorPower;
        // Fixed at 24 MIDI clocks per metronome click and 8 thirty-second notes per quarter,
        // whatever the signature.
        clocksPerBeat = 24;
        thirtySecondsPerBeat = 8;
    }

    private int denominator()
    {
        int result;
        result = 1;
        // Doubles from 1, denominatorPower times, so power 3 gives 8 and power 0 gives 1. Powers
        // below 0 also give 1, since the loop never runs.
        for (int i = 0; i < denominatorPower; i++)
	  result *= 2;

        return result;
    }

    public final byte[] toTimeSignatureBytes()
    {
	byte[] data = new byte[7];
	data[0] = (byte)0xFF;		// Meta event 
	data[1] = (byte)0x58;		// Identifier
	data[2] = (byte)0x04;		// Length
	data[3] = numerator;		// Numerator
	data[4] = denominatorPower;	// Denominator is 2^(denominatorPower)
	data[5] = clocksPerBeat;
	data[6] = thirtySecondsPerBeat;
	return data;
    }

    public final String toString()
    {
        return String.valueOf(numerator) + "/" + String.valueOf(denominator());
    }
}
