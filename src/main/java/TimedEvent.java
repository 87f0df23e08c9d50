/**
 * Pairs a tick with a type byte that EventSequence uses to find the payload.
 */
public final class TimedEvent
{
	public byte type;
	public int tick;


	public TimedEvent(int t, byte b)
	{
		tick = t;
		type = b;
	}
}
