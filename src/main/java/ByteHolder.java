/**
 * Holds a single publicly assignable byte array for passing by reference.
 */
public final class ByteHolder
{
	public byte[] data;
}
