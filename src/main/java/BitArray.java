/**
 * A fixed number of bits packed into ints, since CLDC has no java.util.BitSet.
 */
public class BitArray
{
    private int[] words;

    public BitArray(int size)
    {
	// (size + 31) >> 5 rounds up to whole 32-bit words: 64 bits take 2 ints and 65 take 3.
	words = new int[(size + 31) >> 5];
    }

    public BitArray(BitArray other)
    {
	// Sized like other so that copy's same-size precondition holds.
	words = new int[other.words.length];
	copy(other, this);
    }

    /**
     * Both arrays must have the same size.
     */
    public static void copy(BitArray from, BitArray to)
    {
	System.arraycopy(from.words, 0, to.words, 0, from.words.length);
    }

    public boolean get(int index)
    {
	// index >> 5 picks the word and index & 31 the bit within it, e.g. index 37 is bit 5 of word
	// 1.
	return (words[index >> 5] & (1 << (index & 31))) != 0;
    }

    public void set(int index, boolean value)
    {
	if (value)
	    words[index >> 5] |= 1 << (index & 31);
	else
	    words[index >> 5] &= ~(1 << (index & 31));
    }
}
