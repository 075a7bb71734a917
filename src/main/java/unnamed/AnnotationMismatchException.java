/*
 * Checked exception whose message is built by String.format from a pattern and arguments.
 */
package unnamed;

final class AnnotationMismatchException extends Exception {
    
    AnnotationMismatchException(String format, Object... args) {
        super(String.format(format, args));
    }
}
