/*
 * Singly linked list node holding a value and the following node.
 */
package unnamed;

public final class ListNode {
	public Object value;
	public ListNode next;

	ListNode(final Object value, final ListNode next) {
		this.value = value;
		this.next = next;
	}
}
