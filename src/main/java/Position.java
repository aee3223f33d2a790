/**
 * A game position as MoveSearcher sees it.
 */
public interface Position
{
    public void copyFrom(Position p);
    public Position copy(Position p);
    public Move createMove();
}
