/*
 * Enum of four constants, SIN, SQU, SAW and WHITE, with no other members.
 */
package unnamed;

// ----------------------------//

public enum WaveType
{
	SIN, SQU, SAW, WHITE
}
