/*
 * A checked exception that carries an optional message and adds no fields or behaviour.
 */
package unnamed;

public final class ScriptException extends Exception {

    public ScriptException() {
    }

    public ScriptException(String message) {
        super(message);
    }
}
