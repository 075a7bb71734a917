/*
 * Checked exception whose message String.format builds from a format and its arguments.
 */
package unnamed;

final class MissingRootException extends Exception {
    
    MissingRootException(String format, Object... args) {
        super(String.format(format, args));
    }
}
