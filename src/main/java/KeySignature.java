/**
 * Holds a key signature as a signed accidental count and a minor flag, encodes it as a MIDI
 * key-signature meta event, and names the key as text.
 */
public final class KeySignature
{

    private byte accidentals;
    private byte minor;

    public KeySignature(byte accidentals, byte minor)
    {
        this.accidentals = accidentals;
        this.minor = minor;
    }

    public final byte[] toKeySignatureBytes()
    {
	byte[] data = new byte[5];
	data[0] = (byte)0xFF;   // Meta event 
	data[1] = (byte)0x59;   // Identifier
	data[2] = (byte)0x02;   // Length
	data[3] = accidentals;  // Accidentals
	data[4] = minor;        // Minor/major scale
	return data;
    }

    public final String toString()
    {
        String name = "";
        String[] major_sharps		= { "C", "G", "D", "A", "E", "B", "F#", "C#" };
        String[] major_flats		= { "F", "Bb", "Eb", "Ab", "Db", "Gb", "Cb" };
        String[] minor_sharps		= { "A", "E", "B", "F#", "C#", "G#", "D#", "A#" };
        String[] minor_flats		= { "D", "G", "C", "F", "Bb", "Eb", "Ab" };
        if (minor == 1) {
            // A count of zero or more indexes the sharp tables directly, so 2 gives D major or B
            // minor; counts above 7 throw ArrayIndexOutOfBoundsException.
            if (accidentals >= 0)
	      name = name + minor_sharps[accidentals];
            else
	      name = name + minor_flats[Math.abs(accidentals)-1];
            return name + " minor";
        } 
	else {
            if (accidentals >= 0)
	      name = name + major_sharps[accidentals];
            else
	      name = name + major_flats[Math.abs(accidentals)-1];
            return name + " major";
        }
    }
}
