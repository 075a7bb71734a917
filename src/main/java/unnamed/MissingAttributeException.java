/*
 * Checked exception with a message formatted by String.format from its arguments.
 */
package unnamed;

final class MissingAttributeException extends Exception {
    
    MissingAttributeException(String format, Object... args) {
        super(String.format(format, args));
    }
}
