// Set-up step that Score's constructor runs; Score keeps nothing of it and calls none of its members.
public final class ScoreSetup
{
	public ScoreSetup()
	{
	}
}
