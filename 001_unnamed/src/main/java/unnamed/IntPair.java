/*
 * Holds two mutable int values, first and second, with package-level access.
 */
package unnamed;

final class IntPair
{
	int first;
	int second;

	public IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}
}
