/*
 * A checked exception whose message is built by String.format from a pattern and arguments.
 */
package unnamed;

final class ValueDeclarationException extends Exception {
    
    ValueDeclarationException(String format, Object... args) {
        super(String.format(format, args));
    }
}
