/*
 * Holds a text and an integer code fixed at construction; the boolean argument is not kept.
 */
package unnamed;

public final class Message2 {
  public Message2(String text, boolean flag, int code) {
    this.text = text;
    this.code = code;
  }

  private final String text;
  private final int code;

  public final String getText() {
    return text;
  }

  public final int getCode() {
    return code;
  }
}
