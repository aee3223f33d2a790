/**
 * Gives a searched move a settable integer score, which MoveSearcher writes and reads.
 */
public interface Move
{
    public int getScore();
    public void setScore(int newScore);
}
