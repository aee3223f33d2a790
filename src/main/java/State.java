/**
 * The scoring state of a game, that the rules score their positions through.
 */
public interface State
{
}
