/*
 * Lists the five phases an envelope can be in, from idle through release.
 */
package unnamed;

enum EnvelopeState 
{
	STATE_IDLE, STATE_ATTACK, STATE_DECAY, STATE_SUSTAIN, STATE_RELEASE
}
