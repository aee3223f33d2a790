/**
 * The scoring state of a game, which BoardUtils loads each position into before it is scored.
 */
public interface State
{
    public void evaluate(boolean force);
}
